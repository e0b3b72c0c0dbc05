/*
 * Turns the honorarium charged on a boleto into manual debits and attaches them to that boleto.
 * The boleto's debit rows are grouped by cadastro and their honorarium values summed. One
 * single-installment debit due today is then generated per cadastro, using the year's honorarium
 * configuration and the debt's default-revenue tribute. Only after all debits are generated are
 * each new debit's parcel-tribute rows appended to the boleto's debit list. The current year and
 * principal entity come from the context service.
 */
package br.com.ralronex.tributos.service.honorarios;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.ConfigHonorario;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualObservacaoDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoParcelaTributoService;
import br.com.ralronex.tributos.service.DividaService;
import br.com.ralronex.tributos.service.GeraDebitoService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import static java.lang.String.format;
import static java.time.LocalDate.now;

@Service
@RequiredArgsConstructor
public class GerarHonorarioBloquetoService {
    private final GeraDebitoService geraDebitoService;
    private final DividaService dividaService;
    private final DebitoParcelaTributoService debitoParcelaTributoService;
    private final ConfigHonorarioService configHonorarioService;
    private final ContextService contextService;

    public void gerarDebitoAndBoletoDebitoHonorarioByBoleto(Bloqueto boleto) {
        // compareTo is used so that zero at any scale, such as 0.00, skips all work; nothing is
        // generated or attached.
        if (boleto.getValorHonorario().compareTo(BigDecimal.ZERO) == 0) {
            return;
        }

        final var configHonorario = getConfiguracaoHonorarioByExercicio(contextService.getExercicioAtual());
        // A missing configuration for the current year aborts before any debit is generated.
        if (configHonorario == null) {
            throw new EloValidationException(format("Configuração de honorários não encontrada para o exercício %d.", contextService.getExercicioAtual()));
        }
        // The map is built before anything is appended to the boleto, so the debits added below
        // are never counted in these sums.
        final var cadastrosToGenerateDebito = getListDebitoManualHonorarioByBloqueto(boleto);
        final var debitosGerados = new ArrayList<DebitoIdDTO>();
        for (var entry : cadastrosToGenerateDebito.entrySet()) {
            final var cadastro = entry.getKey();
            final var valor = entry.getValue();
            debitosGerados.add(gerarDebitoHonorario(cadastro, valor, configHonorario, boleto));
        }
        // Insertion runs only after every debit is generated, so an exception during generation
        // leaves the boleto's debit list untouched.
        debitosGerados.forEach(debitoIdDTO -> inserirDebitoHonorarioNoBoleto(debitoIdDTO, boleto));
    }

    public void inserirDebitoHonorarioNoBoleto(DebitoIdDTO debitoIdDTO, Bloqueto bloqueto) {
        // Each parcel-tribute row of the new debit becomes its own BoletoDebito linked to this
        // boleto; the boleto is changed in memory here, and this method does not persist it.
        final var debitoParcelaTributos = debitoParcelaTributoService.findByDebitoKey(debitoIdDTO);

        debitoParcelaTributos.forEach(debitoParcelaTributo ->
                bloqueto.getDebitos().add(BoletoDebito.of(bloqueto, debitoParcelaTributo))
        );
    }

    public ConfigHonorario getConfiguracaoHonorarioByExercicio(Long exercicio) {
        return configHonorarioService.findByExercicio(exercicio);
    }

    public DebitoIdDTO gerarDebitoHonorario(CadastroGeralResumidoDTO cadastro, BigDecimal valor,
                                            ConfigHonorario configHonorario, Bloqueto boleto) {
        final var divida = configHonorario.getGuiaRecolhimentoHono();
        final var exercicio = contextService.getExercicioAtual();
        final var dividaTributo = getDividaTributo(divida, exercicio)
                .orElseThrow(() -> new EloValidationException(format("Não foi possível encontrar o tributo padrão da dívida %d/%d.", divida, exercicio)));

        final var tributo = new DebitoManualTributoDTO();
        tributo.setTributo(dividaTributo.getTributo().getTributo());
        tributo.setOrdem(dividaTributo.getOrdem());
        tributo.setValorTributo(valor);

        final var parcela = new DebitoManualParcelaDTO();
        parcela.setParcela(1L);
        // Unlike the CDA flow, the parcel falls due on the generation date, and no configured day
        // count is applied.
        parcela.setDataVencimento(now());
        parcela.setValor(valor);

        final var observacao = new DebitoManualObservacaoDTO();
        // The boleto id goes into the observation so the debit can be traced back to the boleto
        // that produced it.
        observacao.setObservacao(format("Débito de honorários gerado na baixa do boleto %d", boleto.getId()));

        final var debitoManualDTO = new DebitoManualDTO();
        debitoManualDTO.setExercicio(exercicio);
        debitoManualDTO.setDataLancamento(now());
        debitoManualDTO.setDivida(divida);
        debitoManualDTO.setTipoCadastro(cadastro.getTipoCadastro());
        debitoManualDTO.setCadastroGeral(cadastro.getCadastroGeral());
        debitoManualDTO.setPrograma("HonorarioService");
        debitoManualDTO.getTributos().add(tributo);
        debitoManualDTO.getParcelas().add(parcela);
        debitoManualDTO.getObservacoes().add(observacao);

        return geraDebitoService.geraDebitoManual(debitoManualDTO);
    }

    public Optional<DividaTributo> getDividaTributo(Long dividaId, Long exercicio) {
        final var entidade = contextService.getEntidadePrincipal();
        final var divida = dividaService.findByEntidadeAndExercicioAndDivida(entidade, exercicio, dividaId)
                .orElseThrow(() -> new EloValidationException(format("Dívida %d não encontrada no exercício %d para entidade %d", dividaId, exercicio, entidade)));

        // Returns the first tribute flagged as default revenue; gerarDebitoHonorario turns an
        // empty result into a validation error.
        return divida.getTributos().stream().filter(DividaTributo::getReceitaPadrao).findFirst();
    }

    public Map<CadastroGeralResumidoDTO, BigDecimal> getListDebitoManualHonorarioByBloqueto(Bloqueto boleto) {
        // soma os honorários dos débitos de um mesmo cadastro
        return boleto.getDebitos()
                .stream()
                .collect(Collectors.toMap(this::buildCadastroGeralDTO, BoletoDebito::getValorHonorario, BigDecimal::add));
    }

    /**
     * Builds the grouping key from the row's tipo-cadastro code, converted to the enum, and the
     * cadastro geral of the row's parcel-tribute id.
     */
    private CadastroGeralResumidoDTO buildCadastroGeralDTO(BoletoDebito boletoDebito) {
        return new CadastroGeralResumidoDTO(
                TipoCadastro.fromValue(boletoDebito.getId().getDebitoParcelaTributo().getTipoCadastro()),
                boletoDebito.getId().getDebitoParcelaTributo().getCadastroGeral()
        );
    }
}
