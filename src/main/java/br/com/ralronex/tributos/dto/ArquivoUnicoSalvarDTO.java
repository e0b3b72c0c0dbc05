/*
 * Holds a file's name, bytes, string metadata, type and target directory for saving to Unico, with
 * accessors generated by Lombok.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.unico.client.domain.TipoArquivoEnum;

import java.util.Map;

import lombok.Data;

/**
 * DTO para salvamento de arquivos no Unico.
 *
 */
@Data
public class ArquivoUnicoSalvarDTO {

	private String fileName;
	private byte[] content;
	private Map<String, String> metadados;
	private TipoArquivoEnum tipoArquivo;
	private String diretorio;

}
