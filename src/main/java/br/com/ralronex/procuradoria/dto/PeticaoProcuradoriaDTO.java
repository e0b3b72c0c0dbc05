/*
 * Lombok @Data holder for a petition: number and exercise, issue date, people involved, linked
 * certidão DTOs, petition file id and attached CDA files.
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
	 * The lists start empty rather than null, so callers can add to them right after construction,
	 * though the generated setters can still replace them with null.
	 */
	private List<Long> idsPessoasProprietarios = new ArrayList<>();
	private List<CertidaoProcuradoriaDTO> certidaoDividaAtivaDTO = new ArrayList<>();
	private String idArquivoPeticao;
	private List<CdaArquivoDTO> cdas = new ArrayList<>();

}
