package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.AbstractDefinedEnumUserType;
import br.com.ralronex.tributos.domain.TipoOperacaoDebito;

import javax.persistence.Converter;

/**
 * Stores the debt operation of an automatic payment detail by its code (Long column), not by its position;
 * auto-applied to TipoOperacaoDebito.
 */
@Converter(autoApply = true)
public class TipoOperacaoDebitoConverter extends AbstractDefinedEnumUserType<TipoOperacaoDebito, Long> {}
