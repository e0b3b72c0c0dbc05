package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.AbstractDefinedEnumUserType;
import br.com.ralronex.tributos.domain.TipoLote;

import javax.persistence.Converter;

/**
 * Stores the kind of a lot (U urbano, R rural) by its code (String column), not by its position; auto-applied
 * to TipoLote.
 */
@Converter(autoApply = true)
public class TipoLoteConverter extends AbstractDefinedEnumUserType<TipoLote, String> {}
