package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.AbstractDefinedEnumUserType;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;

import javax.persistence.Converter;

/**
 * Stores the event of a parcel situation change by its code (Long column), not by its position; auto-applied to
 * TipoEventoSituacaoParcelaEnum.
 */
@Converter(autoApply = true)
public class TipoEventoSituacaoParcelaConverter extends AbstractDefinedEnumUserType<TipoEventoSituacaoParcelaEnum, Long> {}
