/*
 * Extends the bean-property row mapper so that a property declared exactly as List is filled with
 * Longs when its column is an SQL ARRAY. Every other column goes to the superclass.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;

import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class GenericArrayRowMapper<T> extends RalronexBeanPropertyRowMapper<T> {

  public GenericArrayRowMapper(Class<T> mappedClass) {
    super(mappedClass);
  }

  @Override
  protected Object getColumnValue(ResultSet rs, int index, PropertyDescriptor pd) throws SQLException {
    // Both conditions must hold. A property typed ArrayList or Collection is not equal to
    // List.class and falls through to the superclass.
    if(pd.getPropertyType() == List.class && rs.getMetaData().getColumnType(index) == java.sql.Types.ARRAY) {
      Array array = rs.getArray(index);
      if(array != null) {
        // Each element must be a BigDecimal or the cast throws. longValue drops the fraction, so
        // 12.9 becomes 12, and a null element makes the mapping throw.
        return Stream.of((Object[]) array.getArray())
          .map(ob -> (BigDecimal) ob)
          .map(BigDecimal::longValue)
          .collect(Collectors.toList());
      }
      // An SQL NULL array gives null, not an empty list.
      return null;
    }

    return super.getColumnValue(rs, index, pd);
  }


}
