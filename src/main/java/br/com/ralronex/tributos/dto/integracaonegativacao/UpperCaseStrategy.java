/*
 * Jackson naming strategy that writes every property name in upper case.
 */
package br.com.ralronex.tributos.dto.integracaonegativacao;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;

public class UpperCaseStrategy extends PropertyNamingStrategies.NamingBase {
    @Override
    public String translate(String propertyName) {
        // A null property name is returned as null rather than throwing.
        if (propertyName == null) {
            return null;
        }
        return propertyName.toUpperCase();
    }
}
