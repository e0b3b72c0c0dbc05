/*
 * JPA converter, applied automatically to every entity attribute of type
 * ArquivoGraficaConfigImpressaoResposta, that stores the value as its String code and rebuilds it
 * from the column through fromValue.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.calculo.domain.ArquivoGraficaConfigImpressaoResposta;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class ArquivoGraficaConfigImpressaoRespostaConverter implements AttributeConverter<ArquivoGraficaConfigImpressaoResposta, String> {

    @Override
    public String convertToDatabaseColumn(ArquivoGraficaConfigImpressaoResposta attribute) {
        // A null attribute is stored as SQL NULL instead of calling getValue on it.
        if (Objects.isNull(attribute))
            return null;
        return attribute.getValue();
    }

    @Override
    public ArquivoGraficaConfigImpressaoResposta convertToEntityAttribute(String dbData) {
        return ArquivoGraficaConfigImpressaoResposta.fromValue(dbData);
    }
}
