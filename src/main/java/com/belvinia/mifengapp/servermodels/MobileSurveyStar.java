/*
 * Holds one share per zodiac sign as text in twelve fields and converts those values to and from
 * doubles. Writes go through setValue, which turns a double into a string; setOnePercent and
 * setOtherPercent first compute or format a number through PercentFormatUtil and then call
 * setValue. Reads go through getValue for one sign or getResult for all twelve, and both parse the
 * stored text with Double.valueOf. Both reads therefore need every field they touch to hold a
 * numeric string: null or non-numeric text makes them throw.
 */
package com.belvinia.mifengapp.servermodels;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 星座测试用的model类
 */
public class MobileSurveyStar implements Serializable{
	/**
	 * Each sign's value is kept as text, e.g. "0.375" after setValue(Aries, 0.375), and is parsed
	 * back on every read.
	 */
	private String ari;
	private String tau;
	private String gem;
	private String can;
	private String leo;
	private String vir;
	private String lib;
	private String sco;
	private String sag;
	private String cap;
	private String aqu;
	private String pis;

	/**
	 * Public cached map, filled by getResult and replaceable through setResult; keys outside the
	 * twelve sign names are never removed.
	 */
	public HashMap<String,Double> result;

	/**
	 * Lazily creates the map and then rewrites all twelve keys on every call, so the map reflects
	 * the current fields. If any field is null or not numeric, Double.valueOf throws part way and
	 * keys already put stay updated. The same map instance is returned each time, so changes a
	 * caller makes to it persist.
	 */
	public HashMap<String, Double> getResult() {
		if(result == null){
			result = new HashMap<String, Double>();
		}
		result.put("ari",Double.valueOf(ari));
		result.put("tau",Double.valueOf(tau));
		result.put("gem",Double.valueOf(gem));
		result.put("can",Double.valueOf(can));
		result.put("leo",Double.valueOf(leo));
		result.put("vir",Double.valueOf(vir));
		result.put("lib",Double.valueOf(lib));
		result.put("sco",Double.valueOf(sco));
		result.put("sag",Double.valueOf(sag));
		result.put("cap",Double.valueOf(cap));
		result.put("aqu",Double.valueOf(aqu));
		result.put("pis",Double.valueOf(pis));
		return result;
	}

	public void setResult(HashMap<String, Double> result) {
		this.result = result;
	}

	/**
	 * Arguments are taken in field order, from ari to pis.
	 */
	public MobileSurveyStar(String ari, String tau, String gem, String can, String leo,
	                        String vir, String lib, String sco, String sag, String cap,
	                        String aqu, String pis) {
		this.ari = ari;
		this.tau = tau;
		this.gem = gem;
		this.can = can;
		this.leo = leo;
		this.vir = vir;
		this.lib = lib;
		this.sco = sco;
		this.sag = sag;
		this.cap = cap;
		this.aqu = aqu;
		this.pis = pis;
	}


	/**
	 * All twelve fields start null, so getResult and getValue throw until each needed field is
	 * set.
	 */
	public MobileSurveyStar(){}

	public String getAri() {
		return ari;
	}

	public void setAri(String ari) {
		this.ari = ari;
	}

	public String getTau() {
		return tau;
	}

	public void setTau(String tau) {
		this.tau = tau;
	}

	public String getGem() {
		return gem;
	}

	public void setGem(String gem) {
		this.gem = gem;
	}

	public String getCan() {
		return can;
	}

	public void setCan(String can) {
		this.can = can;
	}

	public String getLeo() {
		return leo;
	}

	public void setLeo(String leo) {
		this.leo = leo;
	}

	public String getVir() {
		return vir;
	}

	public void setVir(String vir) {
		this.vir = vir;
	}

	public String getLib() {
		return lib;
	}

	public void setLib(String lib) {
		this.lib = lib;
	}

	public String getSco() {
		return sco;
	}

	public void setSco(String sco) {
		this.sco = sco;
	}

	public String getSag() {
		return sag;
	}

	public void setSag(String sag) {
		this.sag = sag;
	}

	public String getCap() {
		return cap;
	}

	public void setCap(String cap) {
		this.cap = cap;
	}

	public String getAqu() {
		return aqu;
	}

	public void setAqu(String aqu) {
		this.aqu = aqu;
	}

	public String getPis() {
		return pis;
	}

	public void setPis(String pis) {
		this.pis = pis;
	}

	@Override
	public String toString() {
		return "MobileSurveyStar{" +
				"ari='" + ari + '\'' +
				", tau='" + tau + '\'' +
				", gem='" + gem + '\'' +
				", can='" + can + '\'' +
				", leo='" + leo + '\'' +
				", vir='" + vir + '\'' +
				", lib='" + lib + '\'' +
				", sco='" + sco + '\'' +
				", sag='" + sag + '\'' +
				", cap='" + cap + '\'' +
				", aqu='" + aqu + '\'' +
				", pis='" + pis + '\'' +
				'}';
	}

	/*
	* == 动态设置字段的值 ==
	* */
	public void setOnePercent(AnalysisType key, int typeAmount, int total) {
		// The cast forces floating division: 3 of 8 gives 0.375 rather than the integer 0. A total
		// of 0 yields Infinity or NaN here instead of an exception.
		double percent = typeAmount/(double) total;
		setValue(key, PercentFormatUtil.formatPercent(percent));
	}

	/**
	 * Parses the field matching the key; a key outside the twelve listed falls to default and
	 * returns 0. A null key throws NullPointerException at the switch.
	 */
	public double getValue(AnalysisType key) {
		double percent = 0;
		switch (key) {
			case Aries: percent = Double.valueOf(getAri()); break;
			case Taurus: percent = Double.valueOf(getTau()); break;
			case Gemini: percent = Double.valueOf(getGem()); break;
			case Cancer: percent = Double.valueOf(getCan()); break;
			case Leo: percent = Double.valueOf(getLeo()); break;
			case Virgo: percent = Double.valueOf(getVir()); break;
			case Libra: percent = Double.valueOf(getLib()); break;
			case Scorpio: percent = Double.valueOf(getSco()); break;
			case Sagittarius: percent = Double.valueOf(getSag()); break;
			case Capricorn: percent = Double.valueOf(getCap()); break;
			case Aquarius: percent = Double.valueOf(getAqu()); break;
			case Pisces: percent = Double.valueOf(getPis()); break;
			default: break;
		}
		return percent;
	}

	public void setValue(AnalysisType key, double percent) {
		// String.valueOf keeps the double's text form, so getValue reads back the same number.
		String percentStr = String.valueOf(percent);
		switch (key) {
			case Aries: setAri(percentStr);break;
			case Taurus: setTau(percentStr);break;
			case Gemini: setGem(percentStr);break;
			case Cancer: setCan(percentStr);break;
			case Leo: setLeo(percentStr);break;
			case Virgo: setVir(percentStr);break;
			case Libra: setLib(percentStr);break;
			case Scorpio: setSco(percentStr);break;
			case Sagittarius: setSag(percentStr);break;
			case Capricorn: setCap(percentStr);break;
			case Aquarius: setAqu(percentStr);break;
			case Pisces: setPis(percentStr);break;
			default: break;
		}
	}

	/**
	 * Unlike setOnePercent, the caller supplies the ratio, which is formatted with newScale before
	 * being stored.
	 */
	public void setOtherPercent(AnalysisType key, double otherPercent, int newScale) {
		double percentValue = PercentFormatUtil.formatOtherPercent(otherPercent, newScale);
		setValue(key, percentValue);
	}

}
