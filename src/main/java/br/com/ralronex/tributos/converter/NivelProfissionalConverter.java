/*
 * JPA converter, applied to all NivelProfissional attributes, that writes the String from getValue
 * and reads through fromValue.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.enums.NivelProfissional;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class NivelProfissionalConverter implements AttributeConverter<NivelProfissional, String> {

   @Override
   public String convertToDatabaseColumn(NivelProfissional attribute) {
      // A null level stays NULL in the column.
      if (Objects.isNull(attribute))
         return null;
      return attribute.getValue();
   }

   @Override
   public NivelProfissional convertToEntityAttribute(String dbData) {
      return NivelProfissional.fromValue(dbData);
   }
}
