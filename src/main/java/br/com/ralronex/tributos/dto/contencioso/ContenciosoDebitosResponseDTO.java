/*
 * Builds a serializable response view of a Contencioso and its debits. The factory `of` copies the
 * case fields and turns the two process id/year pairs into protocol objects through the builder
 * methods. It then walks each debit to set its original and new first due dates and to copy parcel
 * values from the underlying debit. The first debit found with a generated recalculation also
 * supplies the payment options and its own earliest due date. `getSituacaoDetalhada` derives a
 * description from the situation code, and `atualizarParaSegundaInstancia` moves an existing DTO
 * to the second instance.
 */
package br.com.ralronex.tributos.dto.contencioso;

import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.ContenciosoAto;
import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.ContenciosoSituacaoEnum;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;
import br.com.ralronex.tributos.domain.contencioso.Parecerista;
import br.com.ralronex.tributos.enums.SituacaoRecalculoContencioso;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates the accessors, equals, hashCode and toString, but the explicit
 * `getSituacaoDetalhada` below replaces the generated getter for that field.
 */
@Data
@NoArgsConstructor
public class ContenciosoDebitosResponseDTO implements Serializable {

    private Long id;
    private Long contenciosoId;
    private Long entidade;
    private Long exercicio;
    private LocalDate data;
    private Long instancia;

    /**
     * Leaves these nested properties of the registration out of Jackson serialization and
     * deserialization.
     */
    @JsonIgnoreProperties({"cmcResponsavel", "cadastrosEnglobados", "cadastroEnglobadoOrigem"})
    private CadastroGeral cadastroGeral;

    private String situacao;
    private String situacaoDetalhada;
    private Parecerista parecerista;
    private String observacao;
    private String observacaoSegundaInstancia;
    private String situacaoContencioso;
    private ContenciosoProcessoProtocoloDTO processo;
    private ContenciosoProcessoProtocoloDTO processoSegundaInstancia;
    private List<ContenciosoDebito> debitos;
    private TipoContenciosoResponseDTO tipoContencioso;
    private String usuario;
    private SituacaoContenciosoDebito parecer;
    private LocalDate dataCancelamento;
    private MotivoDeducao motivoDeducao;
    /**
     * Holds the legal basis of each ContenciosoAto, not the act links themselves.
     */
    private List<Ato> contenciosoAtos = new ArrayList<>();
    private String processoSei;
    private String processoSeiSegundaInstancia;
    /**
     * Starts empty and is filled at most once by `of`, from the first debit whose recalculation
     * was generated.
     */
    private List<FormaPagamento> formasDePagamento = new ArrayList<>();

    public static ContenciosoDebitosResponseDTO of(Contencioso contencioso) {

        var contenciosoDTO = new ContenciosoDebitosResponseDTO();

        contenciosoDTO.setId(contencioso.getId());
        contenciosoDTO.setData(contencioso.getData());
        contenciosoDTO.setUsuario(contencioso.getUsuario());
        contenciosoDTO.setContenciosoId(contencioso.getContenciosoId());
        contenciosoDTO.setEntidade(contencioso.getEntidade());
        contenciosoDTO.setExercicio(contencioso.getExercicio());
        contenciosoDTO.setInstancia(contencioso.getInstancia());
        contenciosoDTO.setObservacao(contencioso.getObservacao());
        contenciosoDTO.setObservacaoSegundaInstancia(contencioso.getObservacaoSegundaInstancia());
        contenciosoDTO.setTipoContencioso(TipoContenciosoResponseDTO.of(contencioso.getTipoContencioso()));
        contenciosoDTO.setParecerista(contencioso.getParecerista());
        contenciosoDTO.setCadastroGeral(contencioso.getCadastroGeral());
        // Enum values are stored by their string value, and the field stays null when the case has
        // no situation.
        Optional.ofNullable(contencioso.getSituacao()).ifPresent(situacao -> contenciosoDTO.setSituacao(situacao.getValue()));
        Optional.ofNullable(contencioso.getSituacaoContencioso()).ifPresent(situacaoContencioso -> contenciosoDTO.setSituacaoContencioso(situacaoContencioso.getValue()));
        contenciosoDTO.setDebitos(contencioso.getDebitos());
        contenciosoDTO.setProcessoSeiSegundaInstancia(contencioso.getProcessoSeiSegundaInstancia());
        // Each act is reduced to its fundamento legal, so the list keeps the original act order.
        contenciosoDTO.setContenciosoAtos(contencioso.getContenciosoAtos().stream().map(ContenciosoAto::getFundamentoLegal).collect(Collectors.toList()));

        contenciosoDTO.setProcesso(builderProcesso(contencioso));
        contenciosoDTO.setProcessoSegundaInstancia(builderProcessoSegundaInstancia(contencioso));
        contenciosoDTO.setProcessoSei(contencioso.getProcessoSei());
        contenciosoDTO.setProcessoSeiSegundaInstancia(contencioso.getProcessoSeiSegundaInstancia());
        contenciosoDTO.setObservacaoSegundaInstancia(contencioso.getObservacaoSegundaInstancia());

        // Every debit must have at least one parcel, because the `get()` below throws
        // NoSuchElementException on an empty stream.
        contenciosoDTO.getDebitos().forEach(contenciosoDebito -> {
            LocalDate dataOriginal = contenciosoDebito.getDebito().getParcelas().stream()
                .map(DebitoParcela::getDataVencimento)
                .min(LocalDate::compareTo)
                .get();
            contenciosoDebito.setDataPrimeiroVencimentoOriginal(dataOriginal);

            String cadastroGeral = contenciosoDebito.getDebito().getCadastroGeral().getCadastroGeral().toString();
            // The new due date uses the current year and month with the day from
            // `getDiaNovoVencimento`. That day is at most 20, so it is valid in every month; for
            // example, cadastro 123456 gives the digit 4 and so the 14th.
            LocalDate data = LocalDate.of(LocalDate.now().getYear(), LocalDate.now().getMonth(), getDiaNovoVencimento(cadastroGeral));
            contenciosoDebito.setDataPrimeiroVencimento(data);

            // Runs before the recalculation check, so the parcel values are filled in for every
            // debit whatever its recalculation state.
            preencherValorParcelas(contenciosoDebito);

            // The empty-list check makes only the first debit with DEBITO_GERADO reach this block.
            // Later such debits keep the day-based due date set above and add no payment options.
            if (SituacaoRecalculoContencioso.DEBITO_GERADO.equals(contenciosoDebito.getSituacaoRecalculo())
                    && contenciosoDTO.getFormasDePagamento().isEmpty()) {

                // The payment options are computed for the due date of the first parcel of the
                // recalculated debit.
                contenciosoDebito.getDebitoRecalculo()
                        .getDivida()
                        .getFormasPagamentoRecalculo(contenciosoDebito.getDebitoRecalculo().getPrimeiraParcela().getDataVencimento())
                        .forEach(formaPagamento -> contenciosoDTO.getFormasDePagamento().add(formaPagamento));

                // This replaces the day-based date with the earliest due date among the
                // recalculated debit's parcels, if it has any.
                Optional.ofNullable(contenciosoDebito.getDebitoRecalculo())
                        .flatMap(debito -> debito.getParcelas().stream()
                                .min(Comparator.comparing(DebitoParcela::getDataVencimento)))
                        .ifPresent(parcela -> contenciosoDebito.setDataPrimeiroVencimento(parcela.getDataVencimento()));
            }
        });

        return contenciosoDTO;
    }

    // Due day taken from the third-to-last digit of the cadastro: digit + 10, or 20 when that digit is zero
    private static Integer getDiaNovoVencimento(String cadastroGeral) {
        // A cadastro shorter than three characters leaves the digit at 0 and so gets day 20.
        var digito = 0;
        var tamanho = cadastroGeral.length();
        if (tamanho >= 3) {
            digito = Integer.valueOf(cadastroGeral.substring(tamanho - 3, tamanho - 2));
        }

        if (digito == 0) {
            return 20;
        }

        return digito + 10;
    }

    private static void preencherValorParcelas(ContenciosoDebito contenciosoDebito) {
        // Maps each parcel number of the underlying debit to its total value. When two parcels
        // share a number, the first value is kept, so toMap does not throw on the duplicate key.
        Map<Long, BigDecimal> valorPorParcela = contenciosoDebito.getDebito().getParcelas().stream()
                .collect(Collectors.toMap(
                        parcela -> parcela.getId().getParcela(),
                        DebitoParcela::getValorTotal,
                        (valorExistente, novoValor) -> valorExistente
                ));

        // Parcels with no matching number get zero. For example, debit parcels 1→100 and 2→50 give
        // contencioso parcels 1 and 3 the values 100 and 0.
        contenciosoDebito.getParcelas().forEach(parcela -> parcela.setValor(valorPorParcela.getOrDefault(parcela.getId().getParcela(), BigDecimal.ZERO)));
    }

    public static ContenciosoProcessoProtocoloDTO builderProcesso(Contencioso contencioso) {
        // Returns null unless the case exists and has both a process id and a process year; the
        // year becomes `ano` and the id becomes `numero`.
        return Optional.ofNullable(contencioso).filter(contencioso1 -> contencioso1.getIdProcesso() != null && contencioso1.getExercicioProcesso() != null).map(contencioso1 -> {

            var protocolo = new ContenciosoProcessoProtocoloDTO();

            protocolo.setAno(contencioso1.getExercicioProcesso());
            protocolo.setNumero(contencioso1.getIdProcesso());

            return protocolo;

        }).orElse(null);
    }

    public static ContenciosoProcessoProtocoloDTO builderProcessoSegundaInstancia(Contencioso contencioso) {
        // Works like `builderProcesso` but reads the second-instance process id and year, and
        // gives null when either one is missing.
        return Optional.ofNullable(contencioso)
                .filter(contencioso1 -> contencioso1.getIdProcessoSegundaInstancia() != null && contencioso1.getExercicioProcessoSegundaInstancia() != null)
                .map(contencioso1 -> {

                    var protocolo = new ContenciosoProcessoProtocoloDTO();

                    protocolo.setAno(contencioso1.getExercicioProcessoSegundaInstancia());
                    protocolo.setNumero(contencioso1.getIdProcessoSegundaInstancia());

                    return protocolo;

                }).orElse(null);
    }

    public String getSituacaoDetalhada() {
        // The value is computed from `situacao` on each call, and an empty string is returned when
        // `fromValue` finds no matching enum.
        return Optional.ofNullable(ContenciosoSituacaoEnum.fromValue(this.situacao))
                .map(ContenciosoSituacaoEnum::getDescricao)
                .orElse("");
    }

    /**
     * Changes the given DTO in place and returns that same instance, setting the situation code to
     * second instance and the instance number to 2.
     */
    public static ContenciosoDebitosResponseDTO atualizarParaSegundaInstancia(ContenciosoDebitosResponseDTO dto) {

        dto.setSituacao(ContenciosoSituacaoEnum.EM_SEGUNDA_INSTANCIA.getValue());
        dto.setInstancia(2L);

        return dto;
    }

}
