/*
 * Turns one Spring Batch FieldSet record into a Super Simples event, keeping every column as an
 * unconverted string. The FieldSet constructor reads fifteen columns by position. The no-args
 * constructor and Lombok setters allow other ways of building it.
 */
package br.com.ralronex.tributos.dto.supersimples.evento;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.batch.item.file.transform.FieldSet;

@Data
@NoArgsConstructor
public class SuperSimplesArquivoEventoCnpjDTO {

	private String cnpj;

	private String natureza;

	private String evento;

	private String dataFatoMotivador;

	private String dataEfeito;

	private String processoJudicial;

	private String processoAdministrativo;

	private String observacao;

	private String dataHoraOcorrencia;

	private String numeroOpcao;

	private String numeroOpcaoSimei;

	private String codigoMunicipio;

	private String codigoUf;

	private String codigoUnidadeAdministrativa;

	private String tipoRegistro;

	/**
	 * Columns 0 through 14 are read in file order, which differs from the order the fields are
	 * declared, so a layout change means editing these indexes, not the field list.
	 */
	public SuperSimplesArquivoEventoCnpjDTO(FieldSet fieldSet) {

		this.cnpj = fieldSet.readString(0);
		this.evento = fieldSet.readString(1);
		this.codigoUnidadeAdministrativa = fieldSet.readString(2);
		this.dataEfeito = fieldSet.readString(3);
		this.dataFatoMotivador = fieldSet.readString(4);
		this.dataHoraOcorrencia = fieldSet.readString(5);
		this.codigoUf = fieldSet.readString(6);
		this.codigoMunicipio = fieldSet.readString(7);
		this.natureza = fieldSet.readString(8);
		this.numeroOpcao = fieldSet.readString(9);
		this.numeroOpcaoSimei = fieldSet.readString(10);
		this.processoAdministrativo = fieldSet.readString(11);
		this.processoJudicial = fieldSet.readString(12);
		this.observacao = fieldSet.readString(13);
		// Index 14 is the last column read, so a FieldSet with fewer than fifteen tokens fails
		// here with an index exception.
		this.tipoRegistro = fieldSet.readString(14);
	}
}
