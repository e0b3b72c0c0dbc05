/*
 * Auto-applied converter for PessoaSexo, parameterised with String; its empty body leaves all
 * behavior to AbstractDefinedEnumUserType.
 */
package br.com.ralronex.tributos.converter.unico;

import br.com.ralronex.core.converter.AbstractDefinedEnumUserType;
import br.com.ralronex.unico.client.domain.enums.PessoaSexo;

import javax.persistence.Converter;

@Converter(autoApply = true)
public class PessoaSexoConverter extends AbstractDefinedEnumUserType<PessoaSexo, String> {}
