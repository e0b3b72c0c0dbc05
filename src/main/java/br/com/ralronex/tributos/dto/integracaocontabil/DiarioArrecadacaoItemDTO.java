/*
 * Carries one row of the daily collection journal for accounting integration. The static factory
 * copies a DiarioArrecadacaoConsultaDTO query row field by field. From that row's flat id, code
 * and description columns it builds the nested tax type and deduction operation DTOs. The default
 * TCE operation comes instead from a domain entity passed in separately. Lombok generates the
 * getters, setters, equals, hashCode, toString and the no-argument constructor that the factory
 * relies on.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.tributos.domain.TipoOperacaoTce;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.TipoOperacaoTceDTO;
import br.com.ralronex.tributos.dto.TipoTributoDTO;
import br.com.ralronex.tributos.dto.diarioarrecadacao.TipoOrigemReceita;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DiarioArrecadacaoItemDTO {

	/**
	 * Data de referência da arrecadação
	 */
	private LocalDate dataArrecadacao;

	/**
	 * CPF/CNPJ do contribuinte
	 */
	private String cpfCnpj;

	/**
	 * Nome do contribuinte
	 */
	private String nome;

	/**
	 * Tipo de cadastro da pessoa.
	 */
	private Long tipoCadastro;

	/**
	 * Código do cadastro geral
	 */
	private Long cadastroGeral;

	/**
	 * Identificador do débito
	 */
	private Long idDebito;

	/**
	 * Origem da arrecadação
	 */
	private TipoOrigemReceita tipoOrigemReceita;

	/**
	 * Tipo do tributo
	 */
	private TipoTributoDTO tipoTributo;

	/**
	 * Tipo de operação TCE padrão
	 */
	private TipoOperacaoTceDTO tipoOperacaoTce;

	/**
	 * TCE operation for the deduction amount, built from the query row's deduction id, code and
	 * description rather than from the default operation passed to the factory.
	 */
	private TipoOperacaoTceDTO tipoOperacaoTceDeducao;

	/**
	 * Tipo de movimento de arrecadação
	 */
	private TipoMovimento tipoMovimento;

	/**
	 * Classificação do tributo
	 */
	private ClassificacaoTributo classificacaoTributo;

	private BigDecimal valorTributo;

	private BigDecimal valorDeducao;

	private Long idLote;

	/**
	 * A null consultaDTO yields an item with every field null instead of throwing, and
	 * tipoOperacaoTcePadrao is only converted when the row is present.
	 */
	public static DiarioArrecadacaoItemDTO of(DiarioArrecadacaoConsultaDTO consultaDTO,
						TipoOperacaoTce tipoOperacaoTcePadrao) {
		DiarioArrecadacaoItemDTO item = new DiarioArrecadacaoItemDTO();

		if (Objects.nonNull(consultaDTO)) {
			// The default operation comes from the entity argument, not from the row, so every
			// item built with the same entity carries the same TCE operation.
			TipoOperacaoTceDTO tipoOperacaoTceDTO = TipoOperacaoTceDTO.from(tipoOperacaoTcePadrao);
			TipoOperacaoTceDTO tipoOperacaoTceDeducao = TipoOperacaoTceDTO.of(
							consultaDTO.getIdTipoOperacaoDeducao(),
							consultaDTO.getCodigoTipoOperacaoDeducao(),
							consultaDTO.getDescricaoTipoOperacaoDeducao());
			// The tax type is rebuilt from just its id and description columns of the query row.
			TipoTributoDTO tipoTributo = TipoTributoDTO.of(
							consultaDTO.getIdTipoTributo(),
							consultaDTO.getDescricaoTipoTributo());

			item.setDataArrecadacao(consultaDTO.getDataArrecadacao());
			item.setCpfCnpj(consultaDTO.getCpfCnpj());
			item.setNome(consultaDTO.getNome());
			item.setTipoCadastro(consultaDTO.getTipoCadastro());
			item.setCadastroGeral(consultaDTO.getCadastroGeral());
			item.setIdDebito(consultaDTO.getIdDebito());
			item.setTipoOrigemReceita(consultaDTO.getTipoOrigemReceita());
			item.setTipoTributo(tipoTributo);
			item.setTipoOperacaoTce(tipoOperacaoTceDTO);
			item.setTipoOperacaoTceDeducao(tipoOperacaoTceDeducao);
			item.setTipoMovimento(consultaDTO.getTipoMovimento());
			item.setClassificacaoTributo(consultaDTO.getClassificacaoTributo());
			// Tax and deduction amounts are copied as they are, with no scale or sign adjustment
			// here.
			item.setValorTributo(consultaDTO.getValorTributo());
			item.setValorDeducao(consultaDTO.getValorDeducao());
			item.setIdLote(consultaDTO.getIdLote());
		}

		return item;
	}

}
