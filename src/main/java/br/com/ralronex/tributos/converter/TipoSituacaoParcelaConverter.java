package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.AbstractDefinedEnumUserType;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import javax.persistence.Converter;

/**
 * Stores the kind of a parcel situation (1 aberto, 2 pago...) by its code (Long column), not by its position;
 * auto-applied to TipoSituacaoParcela.
 */
@Converter(autoApply = true)
public class TipoSituacaoParcelaConverter extends AbstractDefinedEnumUserType<TipoSituacaoParcela, Long> {}
