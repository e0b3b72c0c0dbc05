/*
 * Field bridge that registers a field name as a string field in the index metadata, while set adds
 * nothing to the Lucene document. Values are still converted to text through objectToString.
 */
package br.com.ralronex.tributos.util;

import org.apache.lucene.document.Document;
import org.hibernate.search.bridge.LuceneOptions;
import org.hibernate.search.bridge.MetadataProvidingFieldBridge;
import org.hibernate.search.bridge.StringBridge;
import org.hibernate.search.bridge.spi.FieldMetadataBuilder;
import org.hibernate.search.bridge.spi.FieldType;

public class HibernateSearchDummyStringBridge implements MetadataProvidingFieldBridge, StringBridge {
	
	@Override
	public void configureFieldMetadata(String name, FieldMetadataBuilder builder) {
    // Declaring the field as STRING lets the name be known to the index schema even though no
    // value is stored.
    builder.field(name,  FieldType.STRING );
	}

	/**
	 * Empty on purpose by the code's shape: no field is written to the document.
	 */
	@Override
	public void set(String name, Object value, Document document, LuceneOptions luceneOptions) {
		
	}

	@Override
	public String objectToString(Object object) {
		// A null object throws NullPointerException.
		return object.toString();
	}

}
