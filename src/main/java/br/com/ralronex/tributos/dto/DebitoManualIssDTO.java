/*
 * Carries a validated request to launch ISS debts by hand and turns it into domain entities.
 * toEntity makes one Debito per installment and copies the shared header fields into every debit:
 * exercise, registry, debt, dates, process and observations. adicionarDebitoTributo then records
 * each tax on both the debit and its single parcela. The taxes are the main tax, plus interest and
 * fine when the tax has a mirror and the Super Simples flag is on. getParcelaByNumeroParcela finds
 * an installment and fills in its missing reference period in place.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.DebitoProcesso;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.Tributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class DebitoManualIssDTO {

    @NotNull(message = "Exercício é obrigatório")
    private Long exercicio;
    @NotNull(message = "Tipo cadastro é obrigatório")
    private TipoCadastro tipoCadastro;
    @NotNull(message = "Cadastro é obrigatório")
    private Long cadastroGeral;

    @NotNull(message = "Dívida é obrigatória")
    private Long divida;
    private Long subDivida;
    @NotNull(message = "Data de lançamento é obrigatória")
    private LocalDate dataLancamento;
    private LocalDate dataInclusao;
    @NotNull(message = "Forma de correção é obrigatória")
    private Long formaCorrecao;
    private Long exercicioProcesso;
    private Long processo;
    private String program;
    private Boolean baixaAutomatica = Boolean.FALSE;
    @NotEmpty(message = "Informe ao menos uma parcela")
    private List<DebitoManualParcelaDTO> parcelas = new ArrayList<>();
    @NotNull(message = "O tributo é obrigatório")
    private DividaTributo tributo;
    private List<DebitoManualObservacaoDTO> observacoes = new ArrayList<>();

    /**
     * Kept out of JSON because the get prefix would otherwise make this look like a property. The
     * match calls equals on each stored number, so every parcela needs a non-null number. The
     * matched parcela is changed directly, not copied.
     */
    @JsonIgnore
    public Optional<DebitoManualParcelaDTO> getParcelaByNumeroParcela(Long numeroParcela){
        return this.getParcelas().stream().filter(parcela -> parcela.getParcela().equals(numeroParcela))
                .map(parcela -> {
                    if(Objects.isNull(parcela.getAnoReferencia())){
                        parcela.setAnoReferencia((long)parcela.getDataVencimento().getYear());
                    }
                    // Without a reference month, the month before the due date is used
                    if(Objects.isNull(parcela.getMesReferencia())){
                        if(parcela.getDataVencimento().getMonthValue() > 1){
                            parcela.setMesReferencia((long)parcela.getDataVencimento().getMonthValue() - 1);
                        }
                        // With no month and a due date in January, the reference becomes December
                        // of the year before, replacing any year already set. For example, a due
                        // date in March of year Y gives month 2 of year Y.
                        if(parcela.getDataVencimento().getMonthValue() == 1){
                            parcela.setAnoReferencia((long)parcela.getDataVencimento().getYear() - 1);
                            parcela.setMesReferencia(12L);
                        }
                    }
                    return parcela;
                })
                .findFirst();
    }

    public List<Debito> toEntity(Long entidade, String usuario, Boolean isMultaJurosHabilitadoParaSuperSimples) {
        // Without an explicit subDivida, each debit gets 100 plus its installment number, so
        // installment 3 becomes 103.
        final Long subDividaIssHomologado = 100L;
        return this.parcelas.stream().map(parcela -> {
            final Debito debito = new Debito();
            debito.setEntidade(entidade);
            debito.setExercicio(this.getExercicio());
            debito.setTipoCadastro(this.getTipoCadastro().getValue());
            debito.setCadastroGeralId(this.getCadastroGeral());
            debito.setGuiaRecolhimento(this.getDivida());

            if (Objects.isNull(this.subDivida)) {
                debito.setSubDivida(subDividaIssHomologado + parcela.getParcela());
            } else {
                debito.setSubDivida(this.subDivida);                    
            }

            // The inclusion date falls back to today when none is supplied.
            debito.setDataInclusao(Optional.ofNullable(this.getDataInclusao()).orElse(LocalDate.now()));
            debito.setDataLancamento(this.getDataLancamento());
            debito.setUsuario(usuario);
            debito.setPrograma("DebitoManualISS");
            // A non-null program replaces the default program name.
            Optional.ofNullable(this.program).ifPresent(debito::setPrograma);

            if (Objects.nonNull(this.getProcesso())) {
                debito.getProcessos().add(DebitoProcesso.of(this.getExercicioProcesso(), this.getProcesso(),"Processo informado durante geração de débito manual."));
            }

            if (Objects.nonNull(this.getObservacoes())) {
                this.getObservacoes().stream().map(observacao -> observacao.toEntity(usuario)).forEach(debito.getObservacoes()::add);
            }

            // The parcela takes its launch date and exercise from the request header.
            var debitoParcela = parcela.toDebitoParcelaISS(usuario, this.getDataLancamento(), this.getExercicio());
            debitoParcela.setDebito(debito);
            debito.getParcelas().add(debitoParcela);

            // The tax order starts at the configured tributo order. The main tax takes that value,
            // and interest and fine take the next two. AtomicLong lets the lambda below advance
            // the counter.
            var ordem = new AtomicLong(this.getTributo().getOrdem().longValue());

            this.adicionarDebitoTributo(parcela, debito, debitoParcela, this.getTributo().getTributo(), 
                parcela.getValor(), ordem.getAndIncrement());
            // Only the first mirror is read. With no mirror or with the flag off, the debit holds
            // only the main tax.
            this.getTributo().getEspelhamentos().stream().findFirst().ifPresent(dividaTributoEspelho -> {
                if (isMultaJurosHabilitadoParaSuperSimples) {
                    this.adicionarDebitoTributo(parcela, debito, debitoParcela, dividaTributoEspelho.getTributoJuros(), 
                        parcela.getJuros(), ordem.getAndIncrement());
                    this.adicionarDebitoTributo(parcela, debito, debitoParcela, dividaTributoEspelho.getTributoMulta(), 
                        parcela.getMulta(), ordem.getAndIncrement());
                }
            });

            // Each debit holds exactly one installment, so its installment count is fixed at 1.
            debito.setNumeroParcela(Long.valueOf(1L));
            // These calls run only after the parcela and its taxes are attached.
            debito.setDataPrimeiraParcela();
            debito.setChildrenId();

            return debito;
        }).collect(Collectors.toList());
    }

    /**
     * Builds the debit tax through the installment DTO. It then adds a matching parcela-level
     * entry keyed by that tax's id, with current and original values both starting at the tax
     * value.
     */
    private void adicionarDebitoTributo(DebitoManualParcelaDTO parcela, Debito debito, DebitoParcela debitoParcela, 
        Tributo tributo, BigDecimal valor, Long ordem) {

        final DebitoTributo debitoTributo = parcela.toDebitoTributo(tributo, valor, ordem);        
        debito.getTributos().add(debitoTributo);

        final var parcelaTributo = new DebitoParcelaTributo();
        parcelaTributo.setDebitoParcela(debitoParcela);
        parcelaTributo.setTributo(debitoTributo.getId().getTributo());
        parcelaTributo.setValor(debitoTributo.getValorTributo());
        parcelaTributo.setValorOriginal(debitoTributo.getValorTributo());
        debitoParcela.getTributos().add(parcelaTributo);
    }

}
