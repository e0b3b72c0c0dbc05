/*
 * Auto-applied converter for PessoaNacionalidade, parameterised with Long; every conversion method
 * is inherited from AbstractDefinedEnumUserType.
 */
package br.com.ralronex.tributos.converter.unico;

import br.com.ralronex.core.converter.AbstractDefinedEnumUserType;
import br.com.ralronex.unico.client.domain.enums.PessoaNacionalidade;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class PessoaNacionalidadeConverter extends AbstractDefinedEnumUserType<PessoaNacionalidade, Long> {}
