/*
 * Auto-applied converter between OrigemEmissao and the String code from getValue, using fromValue
 * to read stored codes back.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.OrigemEmissao;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class OrigemEmissaoConverter implements AttributeConverter<OrigemEmissao, String> {

   @Override
   public String convertToDatabaseColumn(OrigemEmissao attribute) {
      // A null origin is stored as NULL.
      if (Objects.isNull(attribute))
         return null;
      return attribute.getValue();
   }

   @Override
   public OrigemEmissao convertToEntityAttribute(String dbData) {
      return OrigemEmissao.fromValue(dbData);
   }
}
