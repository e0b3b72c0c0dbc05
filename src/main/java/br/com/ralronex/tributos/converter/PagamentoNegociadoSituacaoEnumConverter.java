/*
 * Persists PagamentoNegociadoSituacaoEnum through its String value and fromValue, and JPA applies
 * it automatically to every attribute of this type.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.dto.PagamentoNegociadoSituacaoEnum;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class PagamentoNegociadoSituacaoEnumConverter implements AttributeConverter<PagamentoNegociadoSituacaoEnum, String> {

   @Override
   public String convertToDatabaseColumn(PagamentoNegociadoSituacaoEnum attribute) {
      if (Objects.isNull(attribute))
         return null;
      return attribute.getValue();
   }

   @Override
   public PagamentoNegociadoSituacaoEnum convertToEntityAttribute(String dbData) {
      // The raw column value, NULL included, goes straight to fromValue, which decides the result
      // for codes it does not know.
      return PagamentoNegociadoSituacaoEnum.fromValue(dbData);
   }

}
