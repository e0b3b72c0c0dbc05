/*
 * Maps Periodo to a String column with getValue and fromValue, applied automatically to every
 * attribute of that type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.Periodo;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class PeriodoConverter implements AttributeConverter<Periodo, String> {
   @Override
   public String convertToDatabaseColumn(Periodo attribute) {
      // Null becomes NULL without calling getValue.
      if (Objects.isNull(attribute))
         return null;
      return attribute.getValue();
   }

   @Override
   public Periodo convertToEntityAttribute(String dbData) {
      return Periodo.fromValue(dbData);
   }
}
