/*
 * Converts each item read for a remittance into a DebitoAutomaticoRemessaDetalhe that the writer
 * will either save or delete. Items whose installment situation is "B" only load their existing
 * detail and flag it for deletion. Every other item gets exactly one new payment slip, built from
 * its debt, installment, due date and payment method. The slip's year and number are then copied
 * onto either a new detail linked to the remittance or the existing detail with the item's id. The
 * remittance is loaded once per step in beforeStep, which must therefore run before any call to
 * process.
 */
package br.com.ralronex.tributos.batch.debitoautomatico.remessa;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoAutomaticoRemessa;
import br.com.ralronex.tributos.domain.DebitoAutomaticoRemessaDetalhe;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.debitoautomatico.DebitoAutomaticoRemessaItemDTO;
import br.com.ralronex.tributos.repository.DebitoAutomaticoRemessaDetalheRepository;
import br.com.ralronex.tributos.repository.DebitoAutomaticoRemessaRepository;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.ModeloBoletoService;
import br.com.ralronex.tributos.service.exception.DebitoNotFoundException;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Slf4j
@StepScope
@Component
@RequiredArgsConstructor
public class RemessaArquivoDebitoAutomaticoProcessor implements ItemProcessor<DebitoAutomaticoRemessaItemDTO, DebitoAutomaticoRemessaDetalhe> {
    private static String TIPO_SITUACAO_PARCELA_BAIXADO = "B";
    private final DebitoService debitoService;
    private final GeraBoletoService geraBoletoService;
    private final ModeloBoletoService modeloBoletoService;
    private final DebitoAutomaticoRemessaRepository debitoAutomaticoRemessaRepository;
    private final DebitoAutomaticoRemessaDetalheRepository debitoAutomaticoRemessaDetalheRepository;

    /**
     * This is step-scoped state: it is set once in beforeStep and shared by every new detail
     * created during the step.
     */
    private DebitoAutomaticoRemessa remessa;

    /**
     * The remittance is looked up by the same "idRemessa" job parameter the job validator
     * requires, so one query serves the whole step instead of one query per item.
     */
    @BeforeStep
    public void beforeStep(final StepExecution stepExecution) throws JsonProcessingException {
        final JobParameters jobParameters = stepExecution.getJobExecution().getJobParameters();
        final Long idRemessa = jobParameters.getLong("idRemessa");
        this.remessa = debitoAutomaticoRemessaRepository.findOne(idRemessa);
    }

    @Override
    public DebitoAutomaticoRemessaDetalhe process(final DebitoAutomaticoRemessaItemDTO item) {

        // A settled installment ("B") gets no slip. Instead, its stored detail is returned with
        // the delete flag set to TRUE, and the writer turns that into a delete. This branch relies
        // on item.getId() pointing to an existing detail.
        if (TIPO_SITUACAO_PARCELA_BAIXADO.equals(item.getTipoSituacaoParcela())) {
            log.info("Marcando registro para ser apagado. Item: {}", item);

            final DebitoAutomaticoRemessaDetalhe detalhe = debitoAutomaticoRemessaDetalheRepository.findOne(item.getId());
            detalhe.setApagarRegistro(Boolean.TRUE);
            return detalhe;
        }

        log.info("Gerando boleto para débito automático. Item: {}", item);

        final BloquetoDTO bloquetoDTO = geraBoletoPorFormaPagamento(
                item.getIdDebito(), item.getParcela(), item.getDataVencimento(), item.getFormaPagamento(), item.getTipoFormaPagamento()
        );

        final DebitoAutomaticoRemessaDetalhe detalhe;
        // A null id means the item has no stored detail yet, so a new one is built from the item
        // and linked to the current remittance. Otherwise the stored detail is reused, and only
        // its slip fields change below.
        if (Objects.isNull(item.getId())) {
            detalhe = new DebitoAutomaticoRemessaDetalhe();
            detalhe.setDebitoAutomaticoRemessa(remessa);
            detalhe.setEntidade(item.getEntidade());
            detalhe.setExercicio(item.getExercicio());
            detalhe.setTipoCadastro(item.getTipoCadastro());
            detalhe.setCadastroGeral(item.getCadastroGeral());
            detalhe.setDivida(item.getGuiaRecolhimento());
            detalhe.setSubDivida(item.getSubDivida());
            detalhe.setParcela(item.getParcela());
        } else {
            detalhe = debitoAutomaticoRemessaDetalheRepository.findOne(item.getId());
        }

        // These fields are set on both the new and the reused detail, so a reused detail always
        // ends up pointing to the newly issued slip.
        detalhe.setExercicioBloqueto(bloquetoDTO.getExercicioBloqueto());
        detalhe.setNumeroBloqueto(bloquetoDTO.getBloqueto());

        return detalhe;
    }

    /**
     * Builds the slip request for a single debt. It throws DebitoNotFoundException when the debt
     * id has no match. The reference date is the current date, the due date comes from the item,
     * and no surcharges are calculated.
     */
    private BloquetoDTO geraBoletoPorFormaPagamento(final Long idDebito, final Long parcela, final LocalDate dataVencimento,
                                                    final Long formaPagamento, final String tipoFormaPagamento) {
        final ModeloBoleto modeloBoleto = modeloBoletoService.retornarConfiguracaoModeloBoletoSequencia();
        final Debito debito = debitoService.findById(idDebito).orElseThrow(() -> new DebitoNotFoundException(idDebito));

        final GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
        geraBoletoDTO.setTipoBoleto(TipoBloqueto.fromValue(tipoFormaPagamento));
        geraBoletoDTO.setOrigemEmissao(OrigemEmissao.AISE_WEB);
        geraBoletoDTO.setImpressaoCarne(Boolean.FALSE);
        geraBoletoDTO.setUsuario("WEB");
        geraBoletoDTO.setDebitos(getDebitoParcelaDTOS(debito, parcela));
        geraBoletoDTO.setModeloBoleto(modeloBoleto);
        geraBoletoDTO.setDataReferencia(LocalDate.now());
        geraBoletoDTO.setDataVencimento(dataVencimento);
        geraBoletoDTO.setCalcularAcrescimos(Boolean.FALSE);

        return geraBoleto(geraBoletoDTO, formaPagamento);
    }

    /**
     * Creates one DTO for each installment of the debt, then keeps all of them when parcela is
     * null, or only the installment equal to parcela otherwise. For example, a debt with
     * installments 1 to 4 and parcela 3 yields a single DTO for installment 3. When no installment
     * matches, the list is empty.
     */
    private List<DebitoParcelaDTO> getDebitoParcelaDTOS(final Debito debito, final Long parcela) {
        return debito.getParcelas().stream()
                .map(debitoParcela -> {
                    final DebitoParcelaDTO dto = new DebitoParcelaDTO();
                    dto.setIdDebito(debito.getId());
                    dto.setParcela(debitoParcela.getId().getParcela());
                    return dto;
                })
                .filter(d -> Objects.isNull(parcela) || d.getParcela().compareTo(parcela) == 0)
                .toList();
    }

    /**
     * Requires the service to return exactly one slip. An empty result throws. More than one also
     * throws, and the message lists the generated ids, for example "Boletos gerados: 10, 11." Only
     * when exactly one slip comes back is it converted to a BloquetoDTO.
     */
    public BloquetoDTO geraBoleto(final GeraBoletoDTO geraBoletoDTO, final Long formaPagamento) {
        final List<Bloqueto> boletosGerados = geraBoletoService.geraBoleto(geraBoletoDTO, formaPagamento, true);
        if (boletosGerados.isEmpty()) {
            throw new EloValidationException("Não foi gerado nenhum boleto");
        }

        if (boletosGerados.size() > 1) {
            final String idsBoletosGerados = boletosGerados.stream()
                    .map(Bloqueto::getId)
                    .map(Object::toString)
                    .collect(Collectors.joining(", "));
            throw new EloValidationException(String.format("Foram gerados mais de um boleto. Boletos gerados: %s.", idsBoletosGerados));
        }

        return boletosGerados.stream().findFirst().map(Bloqueto::toBloquetoDTO).orElse(null);
    }

}
