/*
 * Lets Hibernate Search index a BigDecimal property as an integer numeric field and read it back
 * as a BigDecimal. configureFieldMetadata declares the field as INTEGER, matching the integer that
 * set adds to the document. A null value adds no field.
 */
package br.com.ralronex.tributos.hibernatesearch.bridge;

import java.math.BigDecimal;

import org.apache.lucene.document.Document;
import org.hibernate.search.bridge.LuceneOptions;
import org.hibernate.search.bridge.MetadataProvidingFieldBridge;
import org.hibernate.search.bridge.TwoWayFieldBridge;
import org.hibernate.search.bridge.spi.FieldMetadataBuilder;
import org.hibernate.search.bridge.spi.FieldType;

public class BigDecimalToIntegerFieldBridge implements MetadataProvidingFieldBridge, TwoWayFieldBridge {

    @Override
    public void set(String name, Object value, Document document, LuceneOptions luceneOptions) {
        if (value != null) {
            BigDecimal decimalValue = (BigDecimal) value;
            // intValue drops the fraction, so 12.75 is indexed as 12 and range or equality queries
            // only see whole numbers.
            Integer indexedValue = decimalValue.intValue();
            luceneOptions.addNumericFieldToDocument(name, indexedValue, document);
        }
    }

    @Override
    public Object get(String name, Document document) {
        String fromLucene = document.get(name);
        // A document with no stored value under this name yields null rather than a BigDecimal.
        if (fromLucene == null) {
            return null;
        }
        return new BigDecimal(fromLucene);
    }

    @Override
    public String objectToString(Object object) {
        return object.toString();
    }

    @Override
    public void configureFieldMetadata(String name, FieldMetadataBuilder builder) {
        builder.field(name, FieldType.INTEGER);
    }
}
