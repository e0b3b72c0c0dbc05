/*
 * Creates a single-installment manual honorarium debit for one cadastro and hands it to the debit
 * generator, returning the new debit's key. The debt code comes from the configuration's guia
 * field, and the year and entity come from the context service. The tribute code and order come
 * from the debt's default-revenue tribute. The due date is derived from the configuration, and the
 * observation text comes from the caller's optional text or a default.
 */
package br.com.ralronex.tributos.service.honorarios;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ConfigHonorario;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualObservacaoDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DividaService;
import br.com.ralronex.tributos.service.GeraDebitoService;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import static java.lang.String.format;
import static java.time.LocalDate.now;
import static org.apache.commons.lang.StringUtils.isNotBlank;

@Service
@RequiredArgsConstructor
public class GerarDebitoHonorarioService {
    private final ContextService contextService;
    private final GeraDebitoService geraDebitoService;
    private final DividaService dividaService;

    public DebitoIdDTO gerarDebitoHonorario(CadastroGeralResumidoDTO cadastro, BigDecimal valor, ConfigHonorario configHonorario, String observacaoDebito) {
        final var divida = configHonorario.getGuiaRecolhimentoHono();
        final var exercicio = contextService.getExercicioAtual();
        // Fails with a validation error when the debt exists but none of its tributes is flagged
        // as default revenue; a missing debt already fails inside getDividaTributo.
        final var dividaTributo = getDividaTributo(divida, exercicio)
                .orElseThrow(() -> new EloValidationException(format("Não foi possível encontrar o tributo padrão da dívida %d/%d.", divida, exercicio)));

        final var tributo = new DebitoManualTributoDTO();
        tributo.setTributo(dividaTributo.getTributo().getTributo());
        tributo.setOrdem(dividaTributo.getOrdem());
        tributo.setValorTributo(valor);

        final var parcela = new DebitoManualParcelaDTO();
        parcela.setParcela(1L);
        // The due date is today plus the configured days, so 10 days counted from the 5th gives
        // the 15th; with no configured value the day count is 0 and the parcel falls due today.
        parcela.setDataVencimento(now().plusDays(getQuantidadeDiasVencimento(configHonorario)));
        parcela.setValor(valor);

        final var observacao = new DebitoManualObservacaoDTO();
        String mensagemObservacao = "Débito de honorários";
        // Null, empty or whitespace-only text falls back to the default honorarium message.
        if (isNotBlank(observacaoDebito)) {
            mensagemObservacao = observacaoDebito;
        }
        observacao.setObservacao(mensagemObservacao);

        final var debitoManualDTO = new DebitoManualDTO();
        debitoManualDTO.setExercicio(exercicio);
        debitoManualDTO.setDataLancamento(now());
        debitoManualDTO.setDivida(divida);
        debitoManualDTO.setTipoCadastro(cadastro.getTipoCadastro());
        debitoManualDTO.setCadastroGeral(cadastro.getCadastroGeral());
        // Tags the debit with the program name HonorarioCdaService, distinct from the
        // HonorarioService tag used by the boleto flow.
        debitoManualDTO.setPrograma("HonorarioCdaService");
        debitoManualDTO.getTributos().add(tributo);
        debitoManualDTO.getParcelas().add(parcela);
        debitoManualDTO.getObservacoes().add(observacao);

        return geraDebitoService.geraDebitoManual(debitoManualDTO);
    }

    private Long getQuantidadeDiasVencimento(ConfigHonorario configHonorario) {
        return Optional.ofNullable(configHonorario.getQuantidadeDiasVencimento()).orElse(0L);
    }

    public Optional<DividaTributo> getDividaTributo(Long dividaId, Long exercicio) {
        final var entidade = contextService.getEntidadePrincipal();
        final var divida = dividaService.findByEntidadeAndExercicioAndDivida(entidade, exercicio, dividaId)
                .orElseThrow(() -> new EloValidationException(format("Dívida %d não encontrada no exercício %d para entidade %d", dividaId, exercicio, entidade)));

        // Takes the first tribute, in the collection's iteration order, whose default-revenue flag
        // is set; the Optional is empty when none is flagged.
        return divida.getTributos().stream().filter(DividaTributo::getReceitaPadrao).findFirst();
    }
}
