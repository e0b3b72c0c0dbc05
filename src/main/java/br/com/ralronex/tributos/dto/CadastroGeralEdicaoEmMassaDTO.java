/*
 * Carries one bulk-edit record, built from a positional 12-column query row or through Lombok
 * accessors; shouldValidateCondominio reports whether the condominium field needs checking.
 */
package br.com.ralronex.tributos.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@NoArgsConstructor
public class CadastroGeralEdicaoEmMassaDTO {

	private Long idCadastro;

	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long pessoa;
	private String nome;
	private String tipoLogradouro;
	private String logradouro;
	private String numero;
	private String inscricaoCadastral;
	private String setorInscricaoCadastral;
	private String distritoInscricaoCadastral;
	private Long condominio;
	
	/**
	 * True only when both sector and district are non-blank; kept out of JSON output.
	 */
	@JsonIgnore
	public Boolean shouldValidateCondominio() {
		return StringUtils.isNotBlank(setorInscricaoCadastral) && StringUtils.isNotBlank(distritoInscricaoCadastral);
	}

	/**
	 * Row must be an Object[] of at least 12 columns in the order read below.
	 */
	public CadastroGeralEdicaoEmMassaDTO(Object row) {
		Object[] columnsData = (Object[]) row;
		// Null numeric columns become "" and make Long.valueOf throw NumberFormatException; text
		// columns instead become empty strings.
		this.tipoCadastro = Long.valueOf(Objects.toString(columnsData[0], ""));
		this.cadastroGeral = Long.valueOf(Objects.toString(columnsData[1], ""));
		this.pessoa = Long.valueOf(Objects.toString(columnsData[2], ""));
		this.nome = String.valueOf(Objects.toString(columnsData[3], ""));
		this.idCadastro = Long.valueOf(Objects.toString(columnsData[4], ""));
		this.tipoLogradouro = String.valueOf(Objects.toString(columnsData[5], ""));
		this.logradouro = String.valueOf(Objects.toString(columnsData[6], ""));
		this.numero = String.valueOf(Objects.toString(columnsData[7], ""));
		this.inscricaoCadastral = String.valueOf(Objects.toString(columnsData[8], ""));
		this.setorInscricaoCadastral = String.valueOf(Objects.toString(columnsData[9], ""));
		this.distritoInscricaoCadastral = String.valueOf(Objects.toString(columnsData[10], ""));
		// Only condominium falls back to "0", so null yields 0 rather than an exception.
		this.condominio = Long.valueOf(Objects.toString(columnsData[11], "0"));
	}
}
