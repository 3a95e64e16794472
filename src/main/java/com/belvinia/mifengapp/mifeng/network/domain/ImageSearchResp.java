/*
 * Wraps a list of image search results, exposed through a single read-only getter.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileImageSearch;

import java.util.List;

public class ImageSearchResp {
	private List<MobileImageSearch> result;

	public List<MobileImageSearch> getResult() {
		return result;
	}
}
