/*
 * Lombok @Data holder for one stored file: S3 object id, name, size, signed flag and owning
 * registration.
 */
package br.com.ralronex.procuradoria.dto;

import lombok.Data;

@Data
public class CdaArquivoDTO {

	private String idArquivoS3;
	private String nomeArquivo;
	private Long cadastroGeral;
	private Long tipoCadastro;
	private Long tamanho;
	private Boolean assinado;
}
