/*
 * Loads the country list from a bundled raw JSON resource in the background, keeping the hot and
 * full lists plus an index of first letters for a sectioned list. call runs loadCountries, and
 * onSuccess hands the sorted full list to the onCountriesLoaded hook, which subclasses override.
 * The getters return null until loading has finished.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.content.Context;
import android.util.SparseArray;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.authenticator.Country;
import com.belvinia.mifengapp.mifeng.network.domain.CountriesResp;

import org.apache.commons.lang.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class CountryLoader extends LoggingAsyncTask{
    
    
    protected CountryLoader(Context context) {
        super(context);
        
    }
    
    @Override
    public Object call() throws IOException {
        return loadCountries();
    }
    
    @Override
    protected void onSuccess(Object result) {
        // The result is the list returned by loadCountries through call, so the unchecked cast
        // holds.
        onCountriesLoaded((List<Country>)result);
    }
    
    private List<Country> hotCountries;
    
    private List<Country> allCountries;
    
    /**
     * Maps a list position to the section letter that starts there; key -1 holds "#".
     */
    private SparseArray<String> sectionIndex;
    
    public List<Country> loadCountries() throws IOException{
        InputStream is = null;
        try{
            is = getContext().getResources().openRawResource(R.raw.countries);
            CountriesResp countriesResp = AppFacade.instance().getJacksonMapper().fromJson(org.apache.commons.io.IOUtils.toString(is), CountriesResp.class);
            hotCountries = countriesResp.getHotCountries();
            allCountries = countriesResp.getAllCountries();
        }finally{
            // Runs even when reading or parsing throws; closeQuietly ignores a null stream.
            org.apache.commons.io.IOUtils.closeQuietly(is);
        }
        sectionIndex = new SparseArray<String>();
        sectionIndex.put(-1, "#");
        // Sorts in place by Country's natural order, so the list held in allCountries is itself
        // reordered.
        Collections.sort(allCountries);
        String nextSection;
        String preSection = null;
        int i=0;
        for(Country country: allCountries) {
            // A new letter starts a section: sorted identifiers Albania, Algeria, Belgium give
            // {-1:"#", 0:"A", 2:"B"}. An empty identifier makes substring throw.
            nextSection = country.getIdentifier().substring(0, 1).toUpperCase();
            if(!StringUtils.equals(preSection, nextSection)){
                sectionIndex.put(i, nextSection);
                preSection = nextSection;
            }
            i++;
        }
        return allCountries;
    }
    
    protected void onCountriesLoaded(List<Country> countries) {}
    
    public List<Country> getHotCountries(){
        return hotCountries;
    }
    
    
    public List<Country> getAllCountries(){
        return allCountries;
    }
    
    
    public SparseArray<String> getSectionIndex() {
        return sectionIndex;
    }
    
}
