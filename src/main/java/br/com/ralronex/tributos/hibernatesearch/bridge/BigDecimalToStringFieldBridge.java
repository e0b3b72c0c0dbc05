package br.com.ralronex.tributos.hibernatesearch.bridge;

import java.math.BigDecimal;

import org.hibernate.search.bridge.builtin.NumberBridge;
import org.hibernate.search.util.StringHelper;

public class BigDecimalToStringFieldBridge extends NumberBridge {

    @Override
    public Object stringToObject(String stringValue) {
        // Null or empty index strings map back to null, not to zero.
        return StringHelper.isEmpty(stringValue) ? null : new BigDecimal(stringValue);
    }

    @Override
    public String objectToString(Object object) {
        if (object == null) {
            return null;
        }
        // if input is a BigDecimal, use it directly; otherwise get its string representation and
        // convert to a BigDecimal.
        BigDecimal bigDecimalValue = object instanceof BigDecimal ? (BigDecimal) object : new BigDecimal(object.toString());
        // Remove trailing zeros, e.g., 11.00 and 11 will result in the same string representation.
        bigDecimalValue = bigDecimalValue.stripTrailingZeros();
        // toPlainString avoids exponent notation after stripping: 10.00 strips to 1E+1 but prints
        // as "10".
        return bigDecimalValue.toPlainString();
    }

}
