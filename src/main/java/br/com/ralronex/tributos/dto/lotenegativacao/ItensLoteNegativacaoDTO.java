/*
 * Flattens a negativation lot item into a DTO that carries the registration, person and total, an
 * optional negativation summary, and the owner links that can be chosen for the item.
 */
package br.com.ralronex.tributos.dto.lotenegativacao;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacaoItem;
import br.com.ralronex.tributos.dto.negativacao.NegativacaoResumoDTO;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
public class ItensLoteNegativacaoDTO {
	private Long id;
	private Long sequencia;
	private TipoCadastro tipoCadastro;
	/**
	 * Holds the registration's own cadastroGeral value, while idCadastroGeral holds its entity id.
	 */
	private Long cadastroGeral;
	private Long idCadastroGeral;
	private Long pessoa;
	private Long idUnicoPessoa;
	private String nomePessoa;
	private String cpfCnpj;
	private BigDecimal valorTotal;
	private NegativacaoResumoDTO negativacao;
	private List<VinculoItemNegativacaoDTO> vinculosDisponiveis;

	/**
	 * The item, its registration and its person must be non-null. A null negativation stays null
	 * instead of being mapped.
	 */
	public static ItensLoteNegativacaoDTO from(LoteNegativacaoItem item) {
		return ItensLoteNegativacaoDTO.builder()
			.id(item.getId())
			.sequencia(item.getSequencia())
			.tipoCadastro(item.getCadastroGeral().getTipoCadastro())
			.cadastroGeral(item.getCadastroGeral().getCadastroGeral())
			.idCadastroGeral(item.getCadastroGeral().getId())
			.pessoa(item.getPessoa().getId())
			.idUnicoPessoa(item.getPessoa().getIdUnico())
			.nomePessoa(item.getPessoa().getNome())
			.cpfCnpj(item.getPessoa().getCnpjCpf())
			.valorTotal(item.getValorTotal())
			.negativacao(Optional.ofNullable(item.getNegativacao()).map(NegativacaoResumoDTO::from).orElse(null))
			.vinculosDisponiveis(buildVinculosDisponiveis(item.getCadastroGeral()))
			.build();
	}

	private static List<VinculoItemNegativacaoDTO> buildVinculosDisponiveis(CadastroGeral cadastroGeral) {
		// Mobiliario registrations offer no owner links, so the result is an empty list. Otherwise
		// owners rejected by hasPessoa are dropped, and the rest are mapped into an unmodifiable
		// list.
		if (cadastroGeral.getTipoCadastro().isMobiliario()) {
			return Collections.emptyList();
		}
		return cadastroGeral.getProprietarios().stream()
			.filter(VinculoItemNegativacaoDTO::hasPessoa)
			.map(VinculoItemNegativacaoDTO::from)
			.toList();
	}
}
