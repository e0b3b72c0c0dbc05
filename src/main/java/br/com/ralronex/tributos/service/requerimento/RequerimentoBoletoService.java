/*
 * Generates and prints boletos for requerimentos. gerarBoleto builds a request for one debit at
 * parcel 1, using a model chosen from the given code or from the sequence configuration, and
 * returns the first Bloqueto that GeraBoletoService produces. imprimirBoleto loads a requerimento
 * and rejects it when it has no boleto or the boleto is paid or overdue. It then fetches the PDF
 * through AisePdfService, using the report set on the requerimento's type, else the default report
 * from the general parameters, else the plain bloqueto PDF for the boleto's exercicio.
 */
package br.com.ralronex.tributos.service.requerimento;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.TipoRequerimento;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.domain.relatorio.RelatorioPK;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;
import br.com.ralronex.tributos.domain.requerimento.Requerimento;
import br.com.ralronex.tributos.domain.requerimento.RequerimentoId;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.repository.requerimento.RequerimentoRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.ModeloBoletoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.util.LongUtils;

import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class RequerimentoBoletoService {

    private final GeraBoletoService geraBoletoService;
    private final ModeloBoletoService modeloBoletoService;
    private final ContextService contextService;
    private final AisePdfService aisePdfService;
    private final ParametroGeralService parametroGeralService;
    private final RequerimentoRepository requerimentoRepository;

    /**
     * Throws IllegalStateException when GeraBoletoService returns an empty collection; if it
     * returns several boletos, only the first is kept.
     */
    public Bloqueto gerarBoleto(Long idDebito, Long codigoModeloBloquetoSemRegistro) {
        // Determinar o modelo de boleto a ser usado
        ModeloBoleto modeloBoleto = determinarModeloBoleto(codigoModeloBloquetoSemRegistro);

        // Construir o DTO de geração de boleto
        GeraBoletoDTO geraBoletoDTO = construirGeraBoletoDTO(idDebito, codigoModeloBloquetoSemRegistro, modeloBoleto);

        // Gerar o boleto
        return geraBoletoService.geraBoleto(geraBoletoDTO)
                .stream()
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Erro ao gerar boleto"));
    }

    /**
     * Fallback order: a type-specific report wins over the general-parameter default, and the
     * standard bloqueto layout is fetched only when neither exists.
     */
    public ImpressaoDTO imprimirBoleto(RequerimentoId id) {
        Requerimento requerimento = buscarRequerimentoParaImpressao(id);

        Long boleto = requerimento.getBoleto().getBloqueto();
        Long exercicioBoleto = requerimento.getBoleto().getExercicioBloqueto();

        Optional<RelatorioPK> relatorioParaImpressao = determinarRelatorioParaImpressao(requerimento);

        return relatorioParaImpressao
                .map(relatorio -> {
                    // The report key's number and type code select the layout used for this boleto
                    // number and exercicio.
                    var inputStream = aisePdfService.fetchBoletoRequerimento(boleto, exercicioBoleto, Long.valueOf(relatorio.getRelatorio()), relatorio.getTipoRelatorio().getTipo());
                    return ImpressaoDTO.from(inputStream);
                })
                .orElseGet(() -> ImpressaoDTO.from(aisePdfService.fetchBloquetoByExercicio(boleto, exercicioBoleto)));
    }

    /**
     * A null, zero or negative code falls back to the configured sequence model; for example, code
     * 5 loads model 5, while code 0 uses the sequence configuration.
     */
    private ModeloBoleto determinarModeloBoleto(Long codigoModeloBloquetoSemRegistro) {
        return codigoModeloBloquetoSemRegistro != null && codigoModeloBloquetoSemRegistro > 0
                ? modeloBoletoService.findOne(codigoModeloBloquetoSemRegistro)
                : modeloBoletoService.retornarConfiguracaoModeloBoletoSequencia();
    }

    /**
     * Fixed values: origin AISE, type PARCELADO, a single debit at parcel 1, reference date from
     * ContextService and somenteConstituidos false. The raw code is sent as well, even when the
     * model came from the sequence fallback.
     */
    private GeraBoletoDTO construirGeraBoletoDTO(Long idDebito, Long codigoModeloBloquetoSemRegistro, ModeloBoleto modeloBoleto) {
        // Configura os dados do débito e parcela
        DebitoParcelaDTO debitoParcelaDTO = new DebitoParcelaDTO();
        debitoParcelaDTO.setIdDebito(idDebito);
        debitoParcelaDTO.setParcela(1L);

        // Configura a requisição completa do boleto
        GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
        geraBoletoDTO.setOrigemEmissao(OrigemEmissao.AISE);
        geraBoletoDTO.setTipoBoleto(TipoBloqueto.PARCELADO);
        geraBoletoDTO.setDebitos(Collections.singletonList(debitoParcelaDTO));
        geraBoletoDTO.setDataReferencia(contextService.getDataAtual());
        geraBoletoDTO.setSomenteConstituidos(Boolean.FALSE);
        geraBoletoDTO.setCodigoModeloBloquetoSemRegistro(codigoModeloBloquetoSemRegistro);
        geraBoletoDTO.setModeloBoleto(modeloBoleto);

        return geraBoletoDTO;
    }

    /**
     * Validating here means imprimirBoleto never reaches the PDF service with a missing, paid or
     * overdue boleto.
     */
    private Requerimento buscarRequerimentoParaImpressao(RequerimentoId id) {
        Requerimento requerimento = requerimentoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException("Requerimento não encontrado!"));

        validarBoletoParaImpressao(requerimento.getBoleto());

        return requerimento;
    }

    /**
     * Checks run in this order: missing boleto, then paid, then overdue. A null pago or vencido
     * flag passes, because only Boolean.TRUE is rejected.
     */
    private void validarBoletoParaImpressao(Bloqueto boleto) {
        if (Objects.isNull(boleto)) {
            throw new EloValidationException("Requerimento não possui um boleto.");
        }

        if (Boolean.TRUE.equals(boleto.getPago())) {
            throw new EloValidationException("Não é possível imprimir um boleto pago.");
        }

        if (Boolean.TRUE.equals(boleto.getVencido())) {
            throw new EloValidationException("Não é possível imprimir um boleto vencido.");
        }
    }

    /**
     * A null type, a null relatorioBoleto or a null id each fall through to buscarRelatorioPadrao,
     * so the result is empty only when no valid default exists either.
     */
    public Optional<RelatorioPK> determinarRelatorioParaImpressao(Requerimento requerimento) {
        return Optional.ofNullable(requerimento.getTipoRequerimento())
                .map(TipoRequerimento::getRelatorioBoleto)
                .map(Relatorio::getId)
                .or(this::buscarRelatorioPadrao);
    }

    private Optional<RelatorioPK> buscarRelatorioPadrao() {
        // Both general parameters are read for the tributario module; the report id and its type
        // must both be usable for a default to exist.
        Long relatorioParamGeral = parametroGeralService.getParamValueAsLong(ParametroGeralEnum.RELATORIO_PADRAO_REQUERIMENTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        String tipoRelatorioParamGeral = parametroGeralService.getParamValueAsString(ParametroGeralEnum.TIPO_RELATORIO_PADRAO_REQUERIMENTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());

        TipoRelatorio tipoRelatorio = TipoRelatorio.fromValue(tipoRelatorioParamGeral);

        // A null or zero report id, or a null type from TipoRelatorio.fromValue, yields empty, and
        // printing then falls back to the plain bloqueto.
        if (LongUtils.isNullOrZero(relatorioParamGeral) || Objects.isNull(tipoRelatorio)) {
            return Optional.empty();
        }

        // The key is built for the same tributario module the parameters were read from, and the
        // Long id is narrowed with intValue.
        return Optional.of(RelatorioPK.from(ModuloEnum.MODULO_TRIBUTARIO.getValue(), tipoRelatorio, relatorioParamGeral.intValue()));
    }
}
