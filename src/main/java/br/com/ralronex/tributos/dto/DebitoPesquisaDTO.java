/*
 * Flattens a Debito into a search-result DTO by copying its own fields and reading nested registry
 * and debt-type data. Lombok's @Data generates the accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class DebitoPesquisaDTO  {
	
	private Long id;
	private Long exercicio;
	private TipoCadastro tipoCadastro;
	private Long cadastroGeral;
	private String proprietarioPrincipal;
	private Long divida;
	private String descricaoDivida;
	private Long subDivida;
	private List<String> observacoes;
	private LocalDate dataLancamento;
	private Long numeroParcela;
	private BigDecimal total;
	
	/**
	 * Requires a Debito whose getCadastroGeral() and getDivida() are non-null, since both are
	 * dereferenced without checks.
	 */
	public static DebitoPesquisaDTO from(Debito debito) {
		DebitoPesquisaDTO dto = new DebitoPesquisaDTO();
		
		dto.id = debito.getId();
		dto.exercicio = debito.getExercicio();
		dto.tipoCadastro = debito.getCadastroGeral().getTipoCadastro();
		dto.cadastroGeral = debito.getCadastroGeral().getCadastroGeral();
		// Takes the name of the principal owner's person, or an empty string when no principal
		// owner is present.
		dto.proprietarioPrincipal = debito.getCadastroGeral().getProprietarioPrincipal().map(p -> p.getPessoa().getNome()).orElse("");
		dto.divida = debito.getDivida().getDivida();
		dto.descricaoDivida = debito.getDivida().getDescricao();
		dto.subDivida = debito.getSubDivida();
		// Observations start as an empty mutable list and total starts at zero; neither is derived
		// from the debt here.
		dto.observacoes = new ArrayList<>();
		dto.dataLancamento = debito.getDataLancamento();
		dto.numeroParcela  = debito.getNumeroParcela();
		dto.total = BigDecimal.ZERO;
		
		return dto;
	}
}
