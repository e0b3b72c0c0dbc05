/*
 * Maps SituacaoSolicitacaoPagamento to a String column via getValue and fromValue, storing null as
 * NULL.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.enums.SituacaoSolicitacaoPagamento;

import java.util.Objects;

import javax.persistence.AttributeConverter;

public class SituacaoSolicitacaoPagamentoConverter implements AttributeConverter<SituacaoSolicitacaoPagamento, String> {

    @Override
    public String convertToDatabaseColumn(SituacaoSolicitacaoPagamento attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }

        return attribute.getValue();
    }

    @Override
    public SituacaoSolicitacaoPagamento convertToEntityAttribute(String dbData) {
        return SituacaoSolicitacaoPagamento.fromValue(dbData);
    }

}
