/*
 * Flattens a Parcelamento (installment agreement) and one of its EstornoParcelamento records into
 * a flat record exposed as a DatasetRecord. The full constructor reads each scalar from the two
 * domain objects and stores the three caller-supplied lists of paid installments, pending revenues
 * and deduction revenues. Nullable associations (cadastro geral, tipo de cadastro, requerente)
 * become null fields instead of failing, and null Boolean flags become false.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.parcelamento.EstornoParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.dto.pagamento.EstornoParcelamentoDebitoParcelaPagoDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoParcelamentoDebitoReceitaDeducaoDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoParcelamentoDebitoReceitaEmAbertoDTO;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates the accessors, equals, hashCode and toString; the no-args constructor leaves
 * every scalar field null and each list empty.
 */
@Data
@NoArgsConstructor
public class TermoRecisaoParcelamentoDTO implements DatasetRecord {

    private Long idParcelamento;
    private Long entidade;
    private Long cadastroGeral;
    private Long tipoCadastro;
    private Long anoParcelamento;
    private Long numeroParcelamento;
    private LocalDate dataParcelamento;
    private LocalDate dataInclusaoParcelamento;
    private String usuarioParcelamento;
    private String tipoParcelamento;
    private Long idParametroParcelamento;
    private Long idRequerenteParcelamento;
    private String nomeRequerenteParcelamento;
    private String situacaoParcelamento;
    private Boolean porContribuinte;
    private Long contribuinte;
    private String nomeContribuinte;
    private Long idEstornoParcelamento;
    private LocalDate dataEstorno;
    private String motivoEstorno;
    private String usuarioEstorno;
    private Boolean estornado;

    /**
     * These initializers give a no-args instance empty lists; the full constructor overwrites them
     * with whatever the caller passes, including null.
     */
    private List<EstornoParcelamentoDebitoParcelaPagoDTO> parcelasPagas = new ArrayList<>();
    private List<EstornoParcelamentoDebitoReceitaEmAbertoDTO> receitasPendentes = new ArrayList<>();
    private List<EstornoParcelamentoDebitoReceitaDeducaoDTO> receitasDeducao = new ArrayList<>();

    /**
     * Both parcelamento and estornoParcelamento are dereferenced directly, so neither may be null.
     */
    public TermoRecisaoParcelamentoDTO(Parcelamento parcelamento, EstornoParcelamento estornoParcelamento, List<EstornoParcelamentoDebitoParcelaPagoDTO> parcelasPagas, List<EstornoParcelamentoDebitoReceitaEmAbertoDTO> receitasPendentes, List<EstornoParcelamentoDebitoReceitaDeducaoDTO> receitasDeducao) {
        idParcelamento = parcelamento.getId();
        entidade = parcelamento.getEntidade();
        // When the cadastro geral is null, both cadastroGeral and tipoCadastro stay null;
        // tipoCadastro is also null when the cadastro has no TipoCadastro.
        cadastroGeral = Optional.ofNullable(parcelamento.getCadastroGeral()).map(CadastroGeral::getCadastroGeral).orElse(null);
        tipoCadastro = Optional.ofNullable(parcelamento.getCadastroGeral()).map(CadastroGeral::getTipoCadastro).map(TipoCadastro::getValue).orElse(null);
        anoParcelamento = parcelamento.getAnoContrato();
        numeroParcelamento = parcelamento.getNumeroContrato();
        dataParcelamento = parcelamento.getDataParcelamento();
        dataInclusaoParcelamento = parcelamento.getDataInclusao();
        usuarioParcelamento = parcelamento.getUsuario();
        // getTipo() and getSituacao() are not null-checked, so a parcelamento without a type or
        // situation throws NullPointerException here.
        tipoParcelamento = parcelamento.getTipo().getDescricao();
        idParametroParcelamento = parcelamento.getIdParametroParcelamento();
        // A missing requerente leaves both its id and name null.
        idRequerenteParcelamento = Optional.ofNullable(parcelamento.getRequerente()).map(Pessoa::getId).orElse(null);
        nomeRequerenteParcelamento = Optional.ofNullable(parcelamento.getRequerente()).map(Pessoa::getNome).orElse(null);
        situacaoParcelamento = parcelamento.getSituacao().getDescricao();
        // Boolean.TRUE.equals turns a null flag into false, so porContribuinte is never null after
        // this constructor.
        porContribuinte = Boolean.TRUE.equals(parcelamento.getPorContribuinte());
        // contribuinte: pessoa do parcelamento ou, na falta dela, a pessoa do cadastro geral
        contribuinte = Optional.ofNullable(parcelamento.getPessoa()).orElseGet(() -> parcelamento.getCadastroGeral().getPessoa()).getId();
        // The fallback runs only when getPessoa() is null; if the cadastro geral is also null,
        // this line throws NullPointerException.
        nomeContribuinte = Optional.ofNullable(parcelamento.getPessoa()).orElseGet(() -> parcelamento.getCadastroGeral().getPessoa()).getNome();
        idEstornoParcelamento = estornoParcelamento.getId();
        dataEstorno = estornoParcelamento.getDataEstorno();
        motivoEstorno = estornoParcelamento.getMotivo();
        usuarioEstorno = estornoParcelamento.getUsuario();
        // As with porContribuinte, a null estornado flag is stored as false.
        estornado = Boolean.TRUE.equals(estornoParcelamento.getEstornado());

        // The list references are assigned as given, so later changes the caller makes to them
        // show up in this DTO.
        this.parcelasPagas = parcelasPagas;
        this.receitasPendentes = receitasPendentes;
        this.receitasDeducao = receitasDeducao;
    }
}
