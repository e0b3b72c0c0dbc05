/*
 * Lombok data holder for a petition, holding its identifiers, issue date, person id, attached
 * certificates and a file key.
 */
package br.com.ralronex.procuradoria.dto;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class PeticaoProcuradoriaDTO {
	
	private Long exercicio;
	private Long documento;
	private LocalDate dataEmissao;
	private Long idPessoaUnico;
	
	/**
	 * Starts empty rather than null.
	 */
	private List<CertidaoProcuradoriaDTO> certidaoDividaAtivaDTO = new ArrayList<>();

	private String idArquivoS3;

}
