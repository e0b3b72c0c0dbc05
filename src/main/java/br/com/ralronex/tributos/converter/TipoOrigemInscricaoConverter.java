package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.converter.AbstractDefinedEnumUserType;
import br.com.ralronex.tributos.domain.TipoOrigemInscricao;

import javax.persistence.Converter;

/**
 * Stores the origin of a rural register's inscription by its code (Long column), not by its position;
 * auto-applied to TipoOrigemInscricao.
 */
@Converter(autoApply = true)
public class TipoOrigemInscricaoConverter extends AbstractDefinedEnumUserType<TipoOrigemInscricao, Long> {}
