/*
 * Common contract that lets code treat every facet enum alike.
 */
package br.com.ralronex.tributos.hibernatesearch.facet;

public interface FacetField {

    String getName();

    String getLabel();

    Boolean getIsRangeType();
}
