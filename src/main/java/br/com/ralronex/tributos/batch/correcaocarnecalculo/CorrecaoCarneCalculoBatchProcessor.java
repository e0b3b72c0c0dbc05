/*
 * Corrects one carnê for each calculation record id. It loads the record and its carnê, then finds
 * the carnê's only cota-única boleto. From the debit's open installments it generates a new
 * boleto, puts it in place of the old one and saves the carnê. All persistence happens inside
 * process. The returned Bloqueto goes to a writer that does nothing with it. The increment
 * parameters are built once per step execution in beforeStep, and every item shares them.
 */
package br.com.ralronex.tributos.batch.correcaocarnecalculo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.service.CalculoCadastroService;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Carne;
import br.com.ralronex.tributos.domain.CarneBoleto;
import br.com.ralronex.tributos.domain.CarneId;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.service.CarneService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.ModeloBoletoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@StepScope
@Slf4j
public class CorrecaoCarneCalculoBatchProcessor implements ItemProcessor<Long, Bloqueto> {

    private final CalculoCadastroService calculoCadastroService;
    private final CarneService carneService;
    private final FormaPagamentoService formaPagamentoService;
    private final GeraBoletoService geraBoletoService;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final ModeloBoletoService modeloBoletoService;
    /**
     * Filled by beforeStep and read by every process call through geraNovaCota. It is null until
     * beforeStep has run.
     */
    private ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos;

    @BeforeStep
    public void beforeStep(){
        this.parametrosAcrescimos = calculoAcrescimoService.createNecessariasCalculaAcrescimo();
    }

    @Override
    public Bloqueto process(Long idCalculoCadastro) throws Exception {

        CalculoCadastro calculoCadastro = calculoCadastroService.findOne(idCalculoCadastro);

        // The carnê key is taken from three fields on the calculation record: entity, exercise and
        // carnê number.
        CarneId idCarne = new CarneId(calculoCadastro.getEntidadeCarne(), calculoCadastro.getExercicioCarne(), calculoCadastro.getNumeroCarne());
        Carne carne = carneService.findOne(idCarne);

        // Only boletos of type COTA_UNICA are kept. If there are none, or more than one, an
        // EloValidationException is thrown and the item fails.
        List<CarneBoleto> boletosDeCotaUnica = carne.getBoletos().stream()
                .filter(cb -> TipoBloqueto.COTA_UNICA.equals(cb.getBoleto().getTipoBloqueto()))
                .collect(Collectors.toList());

        if(boletosDeCotaUnica.isEmpty())
            throw new EloValidationException("Carne sem cota unica");
        if(boletosDeCotaUnica.size() > 1)
            throw new EloValidationException("Carne com mais de uma cota unica");

        // The checks above leave exactly one element in the list.
        final CarneBoleto cotaAntiga = boletosDeCotaUnica.get(0);

        // The new boleto uses the old boleto's payment form. Its type is also derived from that
        // payment form inside geraNovaCota.
        FormaPagamento formaPagamento = formaPagamentoService.findOne(cotaAntiga.getBoleto().getFormaPagamento());
        // The exercise comes from the loaded carnê's id, not from the calculation record.
        Optional<Bloqueto> boletoGerado = geraNovaCota(calculoCadastro, formaPagamento,  carne.getId().getExercicio());

        // The carnê changes only when a boleto was generated. The new boleto is added first. Then
        // the exact CarneBoleto entry found above is removed, and the carnê is saved in the
        // chunk's transaction.
        boletoGerado.ifPresent(novaCota -> {
            carne.addBoleto(novaCota);
            carne.getBoletos().remove(cotaAntiga);
            carneService.save(carne);

            log.debug("Substituindo boletos de cota do carne {}/{}. Boleto antigo: {}, Boleto novo: {}",
                    idCarne.getCarne(),
                    idCarne.getExercicio(),
                    cotaAntiga.getBoleto().getId(),
                    novaCota.getId());
        });

        // Spring Batch treats a null from a processor as a filtered item. Carnês left unchanged
        // therefore never reach the writer.
        return boletoGerado.orElse(null);
    }

    /**
     * Turns the debit's open installments into DebitoParcelaDTOs and asks GeraBoletoService for a
     * single-quota boleto. Returns empty when no installment is open, otherwise the first boleto
     * the service returns.
     */
    private Optional<Bloqueto> geraNovaCota(CalculoCadastro calculoCadastro, FormaPagamento formaPagamento, Long exercicio) {

        Debito debito = calculoCadastro.getDebito();
        // Installments that are not open become null with a warning and are then filtered out.
        // Example: three installments with one already paid give two DTOs; three paid installments
        // give an empty list.
        List<DebitoParcelaDTO> debitosBoleto = debito.getParcelas().stream().map(parcela -> {

            if(parcela.getSituacaoDebito().isAberto() == false) {
                log.warn("Parcela {} do debito {} não está aberta, por isso não vai gerar nova cota unica.", parcela.getId().getParcela(), debito.getId());
                return null;
            }

            return DebitoParcelaDTO.convertBoleto(parcela, debito.getId());
        }).filter(Objects::nonNull).collect(Collectors.toList());

        if(debitosBoleto.isEmpty()){
            log.warn("Não vai ser gerado cota unica para o debito {} pois ele não possui nenhuma parcela aberta.", debito.getId());
            return Optional.empty();
        }

        ModeloBoleto modeloBoleto = modeloBoletoService.retornarConfiguracaoModeloBoletoSequencia();

        GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
        geraBoletoDTO.setOrigemEmissao(OrigemEmissao.AISE);
        // The boleto type comes from the payment form's type value through TipoBloqueto.fromValue,
        // so that value must exist in TipoBloqueto.
        geraBoletoDTO.setTipoBoleto(TipoBloqueto.fromValue(formaPagamento.getTipoFormaPagamento().getValue()));
        geraBoletoDTO.setDebitos(debitosBoleto);
        geraBoletoDTO.setExercicio(exercicio);
        geraBoletoDTO.setImpressaoCarne(Boolean.TRUE);
        geraBoletoDTO.setModeloBoleto(modeloBoleto);

        // The step-wide increment lists are passed in. If the service returns several boletos,
        // only the first is used and the rest are ignored.
        return geraBoletoService.geraBoleto(geraBoletoDTO, formaPagamento.getId(), Boolean.FALSE, parametrosAcrescimos).stream().findFirst();
    }
}
