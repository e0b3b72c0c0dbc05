/*
 * Auto-applied converter for PessoaEstadoCivil, parameterised with Long; its empty body leaves all
 * behavior to AbstractDefinedEnumUserType.
 */
package br.com.ralronex.tributos.converter.unico;

import br.com.ralronex.core.converter.AbstractDefinedEnumUserType;
import br.com.ralronex.unico.client.domain.enums.PessoaEstadoCivil;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class PessoaEstadoCivilConverter extends AbstractDefinedEnumUserType<PessoaEstadoCivil, Long> {}
