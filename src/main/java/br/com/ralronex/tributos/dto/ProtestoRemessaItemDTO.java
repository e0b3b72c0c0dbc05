/*
 * Flattens a protest remittance item entity into a flat transfer object by copying its own fields
 * and pulling ids, descriptions and amounts from its registry office, its protest and that
 * protest's document, its occurrence and the protest's bank slips. All of this happens in the
 * entity constructor. Lombok's @Data supplies accessors, equals, hashCode and toString, and
 * @NoArgsConstructor allows an empty instance to be filled field by field. The constructor reads
 * the item's protest directly, so that protest must be non-null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.domain.protesto.ProtestoBloqueto;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaIrregular;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ProtestoRemessaItemDTO {

	private Long id;
	private Long exercicioProtesto;
	private Long codigoProtesto;
	private Long cartorio;
	private String cartorioDescricao;
	private Long protocolo;
	private LocalDate dataProtocolo;
	private LocalDate dataOcorrencia;
	private BigDecimal valorCustasCartorio;
	private BigDecimal valorCustasDistribuidor;
	private BigDecimal valorDemaisDespesas;
	private BigDecimal valorTotal;
	/**
	 * Taken from the item itself, while cadastroGeralId and tipoCadastroGeral below come from the
	 * cadastro geral of the protest's document.
	 */
	private Long cadastroGeral;
	private Long cadastroGeralId;
	private TipoCadastro tipoCadastroGeral;
	private String descVinculo;
	private Long documento;
	private Long documentoId;
	private Long documentoExercicio;
	private LocalDate dataEmissaoDocumento;
	private Pessoa pessoa;
	private ProtestoRemessaIrregular irregularidade0;
	private ProtestoRemessaIrregular irregularidade1;
	private ProtestoRemessaIrregular irregularidade2;
	private ProtestoRemessaIrregular irregularidade3;
	private ProtestoRemessaIrregular irregularidade4;
	private Long ocorrencia;
	private String ocorrenciaDescricao;
	private LocalDate dataVencimentoBloqueto;
	private UUID idTermoProtestoS3;
	private Long idProtesto;

	/**
	 * Each related object is checked before use except the protest, the protest's bank slip
	 * collection, and the document's cadastro geral when a document exists.
	 */
	public ProtestoRemessaItemDTO(ProtestoRemessaItem protestoRemessaItem) {

		this.id = protestoRemessaItem.getId();
		this.exercicioProtesto = protestoRemessaItem.getExercicioProtesto();
		this.codigoProtesto = protestoRemessaItem.getCodigoProtesto();
		// With no registry office, both its id and its description stay null.
		this.cartorio = Objects.nonNull(protestoRemessaItem.getCartorio()) ? protestoRemessaItem.getCartorio().getId() : null;
		this.cartorioDescricao = Objects.nonNull(protestoRemessaItem.getCartorio()) ? protestoRemessaItem.getCartorio().getDescricao() : null;
		this.protocolo = protestoRemessaItem.getProtocolo();
		this.dataProtocolo = protestoRemessaItem.getDataProtocolo();
		this.dataOcorrencia = protestoRemessaItem.getDataOcorrencia();
		this.cadastroGeral = protestoRemessaItem.getCadastroGeral();
		// These six document-derived fields are all null when the protest has no document. When a
		// document exists, its cadastro geral is read without a check, so it must be present.
		this.cadastroGeralId = Objects.nonNull(protestoRemessaItem.getProtesto().getDocumento()) ? protestoRemessaItem.getProtesto().getDocumento().getCadastroGeral().getId() : null;
		this.tipoCadastroGeral = Objects.nonNull(protestoRemessaItem.getProtesto().getDocumento()) ? protestoRemessaItem.getProtesto().getDocumento().getCadastroGeral().getTipoCadastro() : null;
		this.documento = Objects.nonNull(protestoRemessaItem.getProtesto().getDocumento()) ? protestoRemessaItem.getProtesto().getDocumento().getDocumento() : null;
		this.documentoId = Objects.nonNull(protestoRemessaItem.getProtesto().getDocumento()) ? protestoRemessaItem.getProtesto().getDocumento().getId() : null;
		this.documentoExercicio = Objects.nonNull(protestoRemessaItem.getProtesto().getDocumento()) ? protestoRemessaItem.getProtesto().getDocumento().getExercicio() : null;
		this.dataEmissaoDocumento = Objects.nonNull(protestoRemessaItem.getProtesto().getDocumento()) ? protestoRemessaItem.getProtesto().getDocumento().getDataEmissao() : null;
		// A missing cost becomes BigDecimal.ZERO, so the three cost fields are never null after
		// this constructor.
		this.valorCustasCartorio = Objects.isNull(protestoRemessaItem.getValorCustasCartorio()) ? BigDecimal.ZERO : protestoRemessaItem.getValorCustasCartorio();
		this.valorCustasDistribuidor = Objects.isNull(protestoRemessaItem.getValorCustasDistribuidor()) ? BigDecimal.ZERO : protestoRemessaItem.getValorCustasDistribuidor();
		this.valorDemaisDespesas = Objects.isNull(protestoRemessaItem.getValorDemaisDespesas()) ? BigDecimal.ZERO : protestoRemessaItem.getValorDemaisDespesas();
		// The total is the document's dívida ativa total, not the sum of the three costs above.
		// Costs of 10, 5 and 2 do not change it. It falls back to zero only when there is no
		// document.
		this.valorTotal = (Objects.nonNull(protestoRemessaItem.getProtesto()) && Objects.nonNull(protestoRemessaItem.getProtesto().getDocumento())) ? protestoRemessaItem.getProtesto().getDocumento().getValorTotalDividaAtivas() : BigDecimal.ZERO;

		// The person reference is shared with the entity, since both branches yield the same
		// value.
		this.pessoa = Objects.nonNull(protestoRemessaItem.getPessoa()) ? protestoRemessaItem.getPessoa() : null;

		// The five irregularity slots are copied one-to-one, and any of them may be null.
		this.irregularidade0 = protestoRemessaItem.getIrregularidade0();
		this.irregularidade1 = protestoRemessaItem.getIrregularidade1();
		this.irregularidade2 = protestoRemessaItem.getIrregularidade2();
		this.irregularidade3 = protestoRemessaItem.getIrregularidade3();
		this.irregularidade4 = protestoRemessaItem.getIrregularidade4();

		// With no occurrence, both its id and its description stay null.
		this.ocorrencia = Objects.nonNull(protestoRemessaItem.getOcorrencia()) ? protestoRemessaItem.getOcorrencia().getIdprotestoremessaocorrencia() : null;
		this.ocorrenciaDescricao = Objects.nonNull(protestoRemessaItem.getOcorrencia()) ? protestoRemessaItem.getOcorrencia().getDescricao() : null;

		// earliest due date among the protest's bank slips
		this.dataVencimentoBloqueto = protestoRemessaItem.getProtesto().getProtestoBloquetos().stream()
				.filter(Objects::nonNull)
				.map(ProtestoBloqueto::getDataVencimento)
				.sorted()
				.findFirst()
				.orElse(null);

		// These are read from the protest unconditionally, like the bank slip stream above.
		this.idTermoProtestoS3 = protestoRemessaItem.getProtesto().getIdTermoProtestoS3();
		this.idProtesto = protestoRemessaItem.getProtesto().getId();

		// Converts the item's vinculo code through the TipoVinculo enum and keeps only its
		// description text.
		this.descVinculo = TipoVinculo.fromValue(protestoRemessaItem.getVinculo())
				.getDescricao();
	}

}
