/*
 * XML root read by Simple XML from the downloaded station document: credit and terms-of-use text
 * and links, plus station entries.
 */
package com.rentelix.android.citybike.wien.domain;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Stations {
	@Element
	private String credit;
	@Element
	private String terms_of_use;
	@Element
	private String url_terms_of_use_E;
	@Element
	private String url_terms_of_use_D;
	/**
	 * Inline means Station elements sit directly under the root without a wrapper element.
	 */
	@ElementList(inline = true)
	private List<Station> list;
	
	/**
	 * Returns the same list as getList.
	 */
	public List<Station> getStations() {
		return list;
	}
	
	public String getCredit() {
		return credit;
	}
	public void setCredit(String credit) {
		this.credit = credit;
	}
	public String getTerms_of_use() {
		return terms_of_use;
	}
	public void setTerms_of_use(String terms_of_use) {
		this.terms_of_use = terms_of_use;
	}
	public String getUrl_terms_of_use_E() {
		return url_terms_of_use_E;
	}
	public void setUrl_terms_of_use_E(String url_terms_of_use_E) {
		this.url_terms_of_use_E = url_terms_of_use_E;
	}
	public String getUrl_terms_of_use_D() {
		return url_terms_of_use_D;
	}
	public void setUrl_terms_of_use_D(String url_terms_of_use_D) {
		this.url_terms_of_use_D = url_terms_of_use_D;
	}
	public List<Station> getList() {
		return list;
	}
	public void setList(List<Station> list) {
		this.list = list;
	}

}
