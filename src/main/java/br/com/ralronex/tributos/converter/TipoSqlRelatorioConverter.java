package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.enums.TipoSqlRelatorio;

import java.util.Objects;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Persists TipoSqlRelatorio as its code (getCodigo); null maps to NULL both ways and fromCodigo rebuilds the
 * constant when read.
 */
@Converter(autoApply = true)
public class TipoSqlRelatorioConverter implements AttributeConverter<TipoSqlRelatorio, String> {

    @Override
    public String convertToDatabaseColumn(TipoSqlRelatorio attribute) {
        if (Objects.isNull(attribute)) {
            return null;
        }
        return attribute.getCodigo();
    }

    @Override
    public TipoSqlRelatorio convertToEntityAttribute(String dbData) {
        if (Objects.isNull(dbData)) {
            return null;
        }
        return TipoSqlRelatorio.fromCodigo(dbData);
    }
}
