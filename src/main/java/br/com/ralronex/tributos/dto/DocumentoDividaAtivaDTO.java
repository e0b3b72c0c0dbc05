/*
 * Flattens one active-debt document item, together with its optional book and debit links, into a
 * Lombok data holder of plain identifiers, descriptions and amounts. The static from factory
 * creates a fresh instance and copies each value across, so the item's book and debit entities are
 * never held by the result; absent links leave their fields null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

@Data
public class DocumentoDividaAtivaDTO {

	private Long exercicioLivro;
	private Long livro;
	private Long exercicioDebito;
	private Long divida;
	private String dividaDescricao;
	private Long subDivida;
	private Long parcela;
	private String tributo;
	/**
	 * Amounts default to zero only for instances built directly, because from overwrites all five
	 * with the item's values, which may be null.
	 */
	private BigDecimal valor = BigDecimal.ZERO;
	private BigDecimal valorJuros = BigDecimal.ZERO;
	private BigDecimal valorMulta = BigDecimal.ZERO;
	private BigDecimal valorCorrecao = BigDecimal.ZERO;
	private BigDecimal valorTotal = BigDecimal.ZERO;
	private Long numeroInscricao;
	private LocalDate dataInscricao;
	private Long numeroFolha;
	private Long idDebito;
	
	/**
	 * The item and its divida must be non-null since getDivida() is dereferenced twice unchecked;
	 * livro and debito may be null.
	 */
	public static DocumentoDividaAtivaDTO from(DocumentoItemDividaAtiva documentoItemDividaAtiva) {
		DocumentoDividaAtivaDTO dto = new DocumentoDividaAtivaDTO();
		Optional.ofNullable(documentoItemDividaAtiva.getLivro())
		   .ifPresent(livro -> {
			   // Book number and exercise come from the book's composite id; without a book,
			   // livro, exercicioLivro and dataInscricao stay null.
			   dto.setLivro(livro.getId().getLivro());
			   dto.setExercicioLivro(livro.getId().getExercicio());
			   dto.setDataInscricao(livro.getDataInclusao());
		   });
		dto.setExercicioDebito(documentoItemDividaAtiva.getExercicioDebito());
		dto.setDivida(documentoItemDividaAtiva.getDivida().getDivida());
		dto.setDividaDescricao(documentoItemDividaAtiva.getDivida().getDescricao());
		dto.setSubDivida(documentoItemDividaAtiva.getSubDivida());
		dto.setParcela(documentoItemDividaAtiva.getParcela());
		dto.setTributo(documentoItemDividaAtiva.getTributo());
		dto.setValor(documentoItemDividaAtiva.getValor());
		dto.setValorJuros(documentoItemDividaAtiva.getValorJuros());
		dto.setValorMulta(documentoItemDividaAtiva.getValorMulta());
		dto.setValorCorrecao(documentoItemDividaAtiva.getValorCorrecao());
		// Copied from the item's own total rather than summed from valor, juros, multa and
		// correcao here.
		dto.setValorTotal(documentoItemDividaAtiva.getTotal());
		dto.setNumeroInscricao(documentoItemDividaAtiva.getNumeroInscricao());
		dto.setNumeroFolha(documentoItemDividaAtiva.getNumeroFolha());
		// Only the debit's id is kept, left null when no debit is linked.
		Optional.ofNullable(documentoItemDividaAtiva.getDebito())
		   .ifPresent(debito -> {
			   dto.setIdDebito(debito.getId());
		   });
		return dto;
	}

}
