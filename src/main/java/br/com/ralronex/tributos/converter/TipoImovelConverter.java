package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.AbstractDefinedEnumUserType;
import br.com.ralronex.tributos.domain.TipoImovel;

import javax.persistence.Converter;

/**
 * Stores the kind of a property (P predial, T territorial) by its code (String column), not by its position;
 * auto-applied to TipoImovel.
 */
@Converter(autoApply = true)
public class TipoImovelConverter extends AbstractDefinedEnumUserType<TipoImovel, String> {}
