package br.com.ralronex.tributos.domain.parcelamento;

import static java.math.BigDecimal.ZERO;
import static java.util.Objects.nonNull;
import static java.util.Optional.empty;
import static java.util.Optional.of;
import static javax.persistence.CascadeType.ALL;
import static javax.persistence.FetchType.LAZY;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.converter.TipoParcelamentoConverter;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.SituacaoParcelamento;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.DocumentoAutenticadoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.RequerenteDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.validator.constraints.Length;

/**
 * Entidade responsável por manter as informações relacionadas aos parcelamentos
 * de débitos/cobranças do município.
 */
@Entity
@Table(name = "tribparcelamento")
@Data
@NoArgsConstructor
public class Parcelamento implements EloEntity<Long>, Serializable {

	private static final long serialVersionUID = 4789269775384604027L;

	/**
	 * Tipo de documento informado na autenticação de parcelamentos
	 */
	private static final Long TIPODOCUMENTO_PARCELAMENTO = 999L;

  /**
   * The primary key is column idparcelamento, and the EloSequence annotation names the sequence
   * S05IDPARCELAMENTO for it.
   */
  @Id
  @Column(name = "idparcelamento")
  @EloSequence(sequenceName = "S05IDPARCELAMENTO")
  private Long id;

  /**
   * Entidade à qual o parcelamento está vinculado
   */
  private Long entidade;

  /**
   * Tipo do parcelamento
   */
  @Convert(converter = TipoParcelamentoConverter.class)
  private TipoParcelamento tipo;

  /**
   * Ano do contrato (referente à numeração do contrato)
   */
  private Long anoContrato;

  /**
   * Número do contrato.
   */
  private Long numeroContrato;

  /**
   * Data escolhida para o parcelamento.
   */
  private LocalDate dataParcelamento;

  /**
   * Data em que o parcelamento foi incluído no sistema
   */
  private LocalDate dataInclusao;

  /**
   * Data da entrada
   */
  private LocalDate dataEntrada;

  /**
   * Número de parcelas do parcelamento.
   */
  private Long numeroParcela;

  /**
   * Observações gerais sobre o parcelamento.
   */
  @Length(max = 1000)
  private String observacao;

  /**
   * Observação para inserção manual do usuário
   */
  @Length(max = 4000)
  private String observacaoUsuario;

  /**
   * Valor da entrada.
   */
  private BigDecimal valorEntrada = ZERO;

  /**
   * Identificação do usuário que realizou inclusão
   */
  private String usuario;

  /**
   * Identifica o processo administrativo através do ano
   */
  private Long anoProcesso;

  /**
   * Identifica o processo administrativo através do número
   */
  private Long numeroProcesso;

  /**
   * Identifica o ano do processo de quitação
   */
  private Long anoProcessoQuitacao;

  /**
   * Identifica o processo de quitação
   */
  private Long processoQuitacao;

  /**
   * Ano do processo de prazo
   */
  private Long anoProcessoPrazo;

  /**
   * Numero do processo de prazo
   */
  private Long numeroProcessoPrazo;

  /**
   * Identificador do {@link ParamParcelamento} que gerou um {@link Parcelamento}
   */
  @Column(name = "idparametroparcelamento")
  private Long idParametroParcelamento;

  /**
   * Parâmetro de parcelamento utilizado na geração do parcelamento
   */
  @ManyToOne(fetch = LAZY)
  @JoinColumnOrFormula(formula = @JoinFormula("idparametroparcelamento"))
  private ParamParcelamento paramParcelamento;

  /**
   * Indica se o parcelamento foi estornado
   */
  @Convert(converter = BooleanToStringConverter.class)
  private Boolean estornado;

  /**
   * Referência para o requerente do parcelamento.
   */
  @ManyToOne
  @JoinColumn(name = "REQUERENTE")
  private Pessoa requerente;

  /**
   * Referência para o cadastro selecionado para parcelamento.
   */
  @ManyToOne
  @JoinColumns({
      // The join matches on two columns, so a registry entry is found only when both tipoCadastro
      // and cadastroGeral are equal. The field is hidden from JSON and the metamodel, so both
      // conversion methods copy these two key values instead of the entity.
      @JoinColumn(name = "tipoCadastro", referencedColumnName = "tipoCadastro"),
      @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral")
  })
  @JsonIgnore
  @MetaModelIgnore
  private CadastroGeral cadastroGeral;

  /**
   * Indica se o parcelamento é do tipo conversão
   */
  @Convert(converter = BooleanToStringConverter.class)
  private Boolean conversao;

  @ManyToOne
  private SituacaoParcelamento situacao;

  private LocalDate dataQuitacao;

  /**
   * The debts of the agreement are linked through tribparcelamentodebito. Cascade ALL carries
   * every entity operation on the agreement over to these debts, and getValorTotal sums them.
   */
  @JsonIgnore
  @ManyToMany(cascade = ALL, fetch = LAZY)
  @JoinTable(name = "tribparcelamentodebito",
      joinColumns = @JoinColumn(name = "idparcelamento", insertable = false, updatable = false),
      inverseJoinColumns = @JoinColumn(name = "iddebito"))
  private List<Debito> debitos;

  /**
   * The debts in tribparcelamentodebitoorigem have no cascade, and both join columns are marked
   * insertable=false and updatable=false.
   */
  @JsonIgnore
  @ManyToMany(fetch = LAZY)
  @JoinTable(name = "tribparcelamentodebitoorigem",
      joinColumns = @JoinColumn(name = "idparcelamento", insertable = false, updatable = false),
      inverseJoinColumns = @JoinColumn(name = "iddebitonovo", insertable = false, updatable = false))
  private List<Debito> debitosNovos;

  /**
   * The validator limits the validation code to 100 characters.
   */
  @Length(max = 100)
  private String codigoValidacao;
  private UUID idArquivo;

  /**
   * This Boolean can be true, false or null. getCadastroGeralResumido only gives a result when it
   * is exactly FALSE, and toDto treats null as false.
   */
  private Boolean porContribuinte;

  /**
   * When this person is present, toDto copies its id into the contribuinte field.
   */
  @ManyToOne
  @JoinColumn(name = "PESSOA")
  private Pessoa pessoa;
  
  @Length(max = 60)
  private String tenant;

  /**
   * A value longer than 20 characters fails validation with the message shown.
   */
  @Length(max = 20, message = "Tamanho máximo do Processo SEI é de 20")
  private String processoSei;

  /**
   * Stored through BooleanToStringConverter, in the same way as estornado and conversao.
   */
  @Convert(converter = BooleanToStringConverter.class)
  private Boolean indevido;

  /**
   * Returns a summary of the registry entry only when porContribuinte is Boolean.FALSE. TRUE and
   * null both return an empty Optional.
   */
  public Optional<CadastroGeralResumidoDTO> getCadastroGeralResumido() {
    return Boolean.FALSE.equals(getPorContribuinte())
        ? of(CadastroGeralResumidoDTO.from(getCadastroGeral()))
        : empty();
  }

  /**
   * Copies the scalar fields one by one. getTipo() and getSituacao() are dereferenced without a
   * guard, so a null type or situation makes this throw NullPointerException.
   */
  public ParcelamentoDTO toDto() {
    var dto = new ParcelamentoDTO();
    dto.setId(getId());
    dto.setEntidade(getEntidade());
    dto.setTipo(getTipo().getCodigo());
    dto.setTipoDescricao(getTipo().getDescricao());
    dto.setAnoContrato(getAnoContrato());
    dto.setNumeroContrato(getNumeroContrato());
    dto.setDataParcelamento(getDataParcelamento());
    dto.setDataInclusao(getDataInclusao());
    dto.setDataEntrada(getDataEntrada());
    dto.setNumeroParcela(getNumeroParcela());
    dto.setObservacao(getObservacao());
    dto.setValorEntrada(getValorEntrada());
    dto.setUsuario(getUsuario());
    dto.setAnoProcessoPrazo(getAnoProcessoPrazo());
    dto.setNumeroProcessoPrazo(getNumeroProcessoPrazo());
    dto.setIdParametroParcelamento(getIdParametroParcelamento());
    dto.setEstornado(getEstornado());
    dto.setConversao(getConversao());
    dto.setSituacaoId(getSituacao().getId());
    dto.setSituacaoDescricao(getSituacao().getDescricao());
    // The registry key fields are set only when a registry entry exists. The lambda calls
    // getCadastroGeral() again, which returns the same object as the lambda parameter.
    Optional.ofNullable(getCadastroGeral())
        .ifPresent(cadastro -> {
          dto.setTipoCadastro(getCadastroGeral().getTipoCadastro().getValue());
          dto.setCadastroGeral(getCadastroGeral().getCadastroGeral());
        });

    // contribuinte and porContribuinte are written only when a person is linked. The flag turns
    // null into false, so null gives false and TRUE gives true.
    Optional.ofNullable(getPessoa())
        .ifPresent(pessoaContribuinte -> {
          dto.setContribuinte(pessoaContribuinte.getId());
          dto.setPorContribuinte(Boolean.TRUE.equals(getPorContribuinte()) ? true : false);
        });

    // The requester is flattened into a RequerenteDTO with seven copied fields; with no requester,
    // the DTO's requerente is never set.
    if (nonNull(getRequerente())) {
      var requerenteDTO = new RequerenteDTO();
      requerenteDTO.setId(getRequerente().getId());
      requerenteDTO.setNome(getRequerente().getNome());
      requerenteDTO.setNomeFantasia(getRequerente().getNomeFantasia());
      requerenteDTO.setAtividadePrincipal(getRequerente().getAtividadePrincipal());
      requerenteDTO.setInscricaoEstadual(getRequerente().getInscricaoEstadual());
      requerenteDTO.setCnpjCpf(getRequerente().getCnpjCpf());
      requerenteDTO.setRg(getRequerente().getRg());
      dto.setRequerente(requerenteDTO);
    }

    return dto;
  }

  /**
   * Not serialized to JSON. The total is the sum of getValorTotalDebito over the debts, starting
   * from ZERO. For example, debts of 100.50 and 20 give 120.50, and an empty list gives ZERO.
   */
  @JsonIgnore
  public BigDecimal getValorTotal() {
    if (nonNull(getDebitos())) {
      return getDebitos().stream()
        .map(Debito::getValorTotalDebito)
        .reduce(ZERO, BigDecimal::add);
    }
    return new BigDecimal("0");
  }

  /**
   * Converte o parcelamento para um {@link DocumentoAutenticadoDTO}.
   */
  public DocumentoAutenticadoDTO toDocumentoAutenticadoDTO() {
    // Reads the fields directly rather than through the getters. Each optional link (registry,
    // requester, parameter, situation) is checked for null, so missing links simply leave the
    // matching DTO fields unset.
    var documentoAutenticadoDTO = new DocumentoAutenticadoDTO();
    documentoAutenticadoDTO.setNumeroContrato(this.numeroContrato);
    documentoAutenticadoDTO.setAnoContrato(this.anoContrato);
    if(nonNull(this.cadastroGeral)) {
      documentoAutenticadoDTO.setTipoCadastro(this.cadastroGeral.getTipoCadastro().getValue());
      documentoAutenticadoDTO.setCadastroGeral(this.cadastroGeral.getCadastroGeral());
    }
    documentoAutenticadoDTO.setParcelas(this.numeroParcela);
    documentoAutenticadoDTO.setDataEntrada(this.dataEntrada);
    documentoAutenticadoDTO.setDataParcelamento(this.dataParcelamento);
    documentoAutenticadoDTO.setValorEntrada(this.valorEntrada);
    if(nonNull(this.requerente)) {
      documentoAutenticadoDTO.setCpfRequerente(this.requerente.getCnpjCpf());
      documentoAutenticadoDTO.setRequerente(this.requerente.getNome());
    }
    // paramParcelamento is fetched lazily, so reading its description here may load it from the
    // database.
    if(nonNull(this.paramParcelamento)) {
      documentoAutenticadoDTO.setDescricaoParametro(this.paramParcelamento.getDescricao());
    }
    // The constant type 999 and the fixed description PARCELAMENTO mark the document as an
    // installment agreement.
    documentoAutenticadoDTO.setTipoDocumento(TIPODOCUMENTO_PARCELAMENTO);
    documentoAutenticadoDTO.setDescricao("PARCELAMENTO");
    if(nonNull(this.situacao)) {
      documentoAutenticadoDTO.setDescricaoSituacao(this.situacao.getDescricao());
    }
    // Uses the sum of the linked debts, not valorEntrada, as the total of the agreement.
    documentoAutenticadoDTO.setValorTotalParcelamento(getValorTotal());
    documentoAutenticadoDTO.setIdParcelamento(getId());
    // Marked as paid only when a situation exists and its id equals the QUITADO value; a null
    // situation gives false.
    documentoAutenticadoDTO.setPago(nonNull(situacao) && SituacaoParcelamentoEnum.QUITADO.getValue().equals(situacao.getId()));
    return documentoAutenticadoDTO;
  }

}
