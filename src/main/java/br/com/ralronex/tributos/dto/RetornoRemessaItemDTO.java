/*
 * Holds one detail record of a protest remittance return file as raw strings, keyed to a
 * remittance item id supplied by the caller. The two-argument constructor reads each value from a
 * Spring Batch FieldSet by the field name taken from the matching RetornoRemessaItemField
 * constant. Lombok @Data and the no-argument constructor also allow building an empty instance and
 * setting fields later.
 */
package br.com.ralronex.tributos.dto;

import static br.com.ralronex.tributos.enums.protestoremessa.RetornoRemessaItemField.*;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.batch.item.file.transform.FieldSet;

@Data
@NoArgsConstructor
public class RetornoRemessaItemDTO {
	/**
	 * Comes from the caller, not from the FieldSet, so it links the parsed line to an existing
	 * remittance item.
	 */
	private Long idProtestoRemessaItem;
	private String identificacaoRegistro;
	private String codigoCartorio;
	private String numeroProtocoloCartorio;
	private String tipoOcorrencia;
	private String dataProtocolo;
	/**
	 * Amounts and dates stay unparsed strings, so no number or date conversion happens here.
	 */
	private String valorCustasCartorio;
	private String dataOcorrencia;
	private String codigoIrregularidade;
	private String valorCustasDistribuidor;
	private String irregularidade1;
	private String irregularidade2;
	private String irregularidade3;
	private String irregularidade4;
	private String valorDemaisDespesas;
	private String numeroSequencialRegistro;

	/**
	 * Each enum constant's field name must match a name the FieldSet was built with, since every
	 * value is looked up by name rather than by position.
	 */
	public RetornoRemessaItemDTO(Long idProtestoRemessaItem, FieldSet fieldSet) {
		this.idProtestoRemessaItem = idProtestoRemessaItem;
		this.identificacaoRegistro = fieldSet.readString(IDENTIFICACAO_REGISTRO.getFieldName());
		this.codigoCartorio = fieldSet.readString(CODIGO_CARTORIO.getFieldName());
		this.numeroProtocoloCartorio = fieldSet.readString(NUMERO_PROTOCOLO_CARTORIO.getFieldName());
		this.tipoOcorrencia = fieldSet.readString(TIPO_OCORRENCIA.getFieldName());
		this.dataProtocolo = fieldSet.readString(DATA_PROTOCOLO.getFieldName());
		this.valorCustasCartorio = fieldSet.readString(VALOR_CUSTAS_CARTORIO.getFieldName());
		this.dataOcorrencia = fieldSet.readString(DATA_OCORRENCIA.getFieldName());
		this.codigoIrregularidade = fieldSet.readString(CODIGO_IRREGULARIDADE.getFieldName());
		this.valorCustasDistribuidor = fieldSet.readString(VALOR_CUSTAS_DISTRIBUIDOR.getFieldName());
		this.irregularidade1 =  fieldSet.readString(IRREGULARIDADE_1.getFieldName());
		this.irregularidade2 = fieldSet.readString(IRREGULARIDADE_2.getFieldName());
		this.irregularidade3 = fieldSet.readString(IRREGULARIDADE_3.getFieldName());
		this.irregularidade4 = fieldSet.readString(IRREGULARIDADE_4.getFieldName());
		this.valorDemaisDespesas =  fieldSet.readString(VALOR_DEMAIS_DESPESAS.getFieldName());
		this.numeroSequencialRegistro = fieldSet.readString(NUMERO_SEQUENCIAL_REGISTRO.getFieldName());
	}
}
