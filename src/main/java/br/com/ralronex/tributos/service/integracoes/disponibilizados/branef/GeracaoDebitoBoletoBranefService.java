/*
 * Creates a manual debit and its payment slip for the Branef integration inside one transaction.
 * gerarDebitoEBoleto checks the registry record, the CPF/CNPJ, the amount and the due date. It
 * then finds the debt and its tax for the current entity and fiscal year and builds a
 * one-installment manual debit. After a flush it reloads the debit, issues a slip and flushes
 * again. Finally it gets the print URL from the AISE web service and saves a control record used
 * by the webhook. A GeracaoDebitoManualException thrown inside is rethrown as
 * EloValidationException with the same message; other exceptions pass through unchanged.
 */
package br.com.ralronex.tributos.service.integracoes.disponibilizados.branef;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.integracaobranef.BranefWebhookControle;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.integracaobranef.GerarDebitoBranefRequestDTO;
import br.com.ralronex.tributos.dto.integracaobranef.GerarDebitoBranefResponseDTO;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.repository.TributoRepository;
import br.com.ralronex.tributos.repository.integracaobranef.BranefWebhookControleRepository;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DividaService;
import br.com.ralronex.tributos.service.FormaCorrecaoService;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.GeraDebitoService;
import br.com.ralronex.tributos.service.exception.GeracaoDebitoManualException;
import br.com.ralronex.tributos.service.ws.AisePdfService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.EntityManager;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@AllArgsConstructor
public class GeracaoDebitoBoletoBranefService {

    private final CadastroGeralService cadastroGeralService;
    private final DividaService dividaService;
    private final TributoRepository tributoRepository;
    private final FormaCorrecaoService formaCorrecaoService;
    private final GeraDebitoService geraDebitoService;
    private final GeraBoletoService geraBoletoService;
    private final AisePdfService aisePdfService;
    private final DebitoRepository debitoRepository;
    private final BranefWebhookControleRepository branefWebhookControleRepository;
    private final ContextService contextService;
    private final EntityManager entityManager;

    /**
     * Entity and fiscal year are read once from the context and reused for every lookup and for
     * the debit and slip, so all generated records share one exercicio.
     */
    public GerarDebitoBranefResponseDTO gerarDebitoEBoleto(GerarDebitoBranefRequestDTO request) {
        try {
            Long entidade = contextService.getEntidadePrincipal();
            Long exercicio = contextService.getExercicioAtual();

            // 1. Verifica se cadastro existe e que o CPF/CNPJ bate
            CadastroGeral cadastro = carregaCadastro(request);

            // 2. Valida valorPrincipal > 0
            validaValorPrincipal(request.getValorPrincipal());

            // 3. Valida dataVencimento não anterior à data atual
            validaDataVencimento(request.getDataVencimento());

            // 4. Busca a divida
            Divida divida = dividaService.findByEntidadeAndExercicioAndDivida(entidade, exercicio, request.getGuiaRecolhimento())
                    .orElseThrow(() -> GeracaoDebitoManualException.dividaNotFound(entidade, exercicio, request.getGuiaRecolhimento()));

            // 5. Monta DebitoManualDTO e chama GeraDebitoService.geraDebitoManual
            DividaTributo dividaTributo = carregaDividaTributo(request, divida, entidade, exercicio);
            // The default correction form is looked up by the debt's database id, not by the debt
            // code from the request.
            FormaCorrecao formaCorrecao = formaCorrecaoService.getFormaCorrecaoPadrao(divida.getId(), entidade, exercicio);
            DebitoManualDTO debitoManualDTO = montarDebitoManual(request, cadastro, divida, dividaTributo, formaCorrecao, exercicio);
            DebitoIdDTO debitoIdDTO = geraDebitoService.geraDebitoManual(debitoManualDTO);

            // Força a escrita do débito gerado no banco antes de consultá-lo.
            entityManager.flush();

            // The debit entity is reloaded by the id that geraDebitoManual returned because the
            // webhook control record needs the entity itself; if it is missing, a validation error
            // is raised.
            Debito debito = debitoRepository.findById(debitoIdDTO.getIdDebito())
                    .orElseThrow(() -> new EloValidationException(
                            String.format("Débito %d não encontrado após a geração.", debitoIdDTO.getIdDebito())));
            // The slip is generated only after the debit is flushed, and it must exist before AISE
            // is asked for its print URL.
            Bloqueto bloqueto = geraBoleto(debitoIdDTO, exercicio);

            // Força a escrita do boleto gerado no banco antes de obter a URL de impressão.
            entityManager.flush();

            // 6. Obtém URL de impressão via WS AISE
            String urlImpressao = aisePdfService.fetchBloquetoByExercicio(
                    bloqueto.getBloqueto(), bloqueto.getExercicioBloqueto(), bloqueto.getDataVencimento());

            // 7. Persiste dados para o controle do Webhook
            branefWebhookControleRepository.save(
                    BranefWebhookControle.of(
                            debito,
                            bloqueto,
                            request.getGuiaRecolhimento(),
                            request.getReceita(),
                            request.getValorPrincipal()));

            // 8. Retorna response
            return GerarDebitoBranefResponseDTO.of(bloqueto, urlImpressao);
        } catch (GeracaoDebitoManualException e) {
            // Only the message survives this conversion; the original exception is not attached as
            // the cause.
            throw new EloValidationException(e.getMessage());
        }
    }

    private CadastroGeral carregaCadastro(GerarDebitoBranefRequestDTO request) {
        // fromValue can yield null for an unknown code. Only mobiliário and avulso types pass; for
        // example, a code other than 2 or 9 gets the message shown.
        TipoCadastro tipoCadastro = TipoCadastro.fromValue(request.getTipoCadastro());
        if (Objects.isNull(tipoCadastro) || (!tipoCadastro.isMobiliario() && !tipoCadastro.isAvulso())) {
            throw new EloValidationException("tipoCadastro deve ser Mobiliário (2) ou Avulso (9).");
        }
        CadastroGeral cadastro = cadastroGeralService
                .findByTipoCadastroAndCadastroGeral(tipoCadastro, request.getCadastroGeral())
                .orElseThrow(() -> GeracaoDebitoManualException.cadastroNotFound(request.getTipoCadastro(), request.getCadastroGeral()));

        // A registry record with no Pessoa gives a null CPF/CNPJ, which matches only when the
        // request also sends null.
        String cnpjCpfCadastro = Optional.ofNullable(cadastro.getPessoa())
                .map(Pessoa::getCnpjCpf)
                .orElse(null);
        // Comparison is exact string equality, so a CPF/CNPJ formatted differently from the stored
        // value, with dots or dashes for example, is rejected.
        if (!Objects.equals(cnpjCpfCadastro, request.getCpfCnpj())) {
            throw new EloValidationException("O CPF/CNPJ informado não corresponde ao cadastro informado.");
        }

        return cadastro;
    }

    private void validaValorPrincipal(BigDecimal valorPrincipal) {
        // Zero and negative amounts are rejected; a null amount would throw NullPointerException
        // here instead of a validation message.
        if (valorPrincipal.compareTo(BigDecimal.ZERO) <= 0) {
            throw new EloValidationException("O valor principal deve ser maior que zero.");
        }
    }

    private void validaDataVencimento(LocalDate dataVencimento) {
        // Today's date passes and only earlier dates fail. For example, on the 10th a due date of
        // the 10th is accepted and the 9th is rejected. The check uses the system clock, not
        // contextService.getDataAtual.
        if (LocalDate.now().isAfter(dataVencimento)) {
            throw new EloValidationException("A data de vencimento não pode ser anterior à data atual.");
        }
    }

    private DividaTributo carregaDividaTributo(GerarDebitoBranefRequestDTO request, Divida divida, Long entidade, Long exercicio) {
        // The tax lookup only confirms the receita exists for this entity and year; the
        // DividaTributo is then chosen by tax code among the debt's own taxes.
        Tributo tributo = tributoRepository.findByEntidadeAndExercicioAndTributo(entidade, exercicio, request.getReceita());
        if (Objects.isNull(tributo)) {
            throw GeracaoDebitoManualException.tributoNotFound(request.getReceita(), exercicio, entidade);
        }
        // The first DividaTributo whose tax code equals receita is used; its ordem goes into the
        // manual debit.
        return divida.getTributos().stream()
                .filter(dividaTributo -> dividaTributo.getTributo().getTributo().equals(request.getReceita()))
                .findFirst()
                .orElseThrow(() -> GeracaoDebitoManualException.tributoSemRelacaoDivida(request.getReceita(), divida.getDivida()));
    }

    private DebitoManualDTO montarDebitoManual(
            GerarDebitoBranefRequestDTO request,
            CadastroGeral cadastro,
            Divida divida,
            DividaTributo dividaTributo,
            FormaCorrecao formaCorrecao,
            Long exercicio) {

        // One installment, numbered 1, carries the whole principal, and the single tax line
        // carries the same amount, so installment and tax totals match.
        DebitoManualParcelaDTO parcela = new DebitoManualParcelaDTO();
        parcela.setParcela(1L);
        parcela.setDataVencimento(request.getDataVencimento());
        parcela.setValor(request.getValorPrincipal());

        DebitoManualTributoDTO tributo = new DebitoManualTributoDTO();
        tributo.setTributo(dividaTributo.getTributo().getTributo());
        tributo.setOrdem(dividaTributo.getOrdem());
        tributo.setValorTributo(request.getValorPrincipal());

        DebitoManualDTO dto = new DebitoManualDTO();
        dto.setExercicio(exercicio);
        dto.setDataLancamento(contextService.getDataAtual());
        dto.setDivida(divida.getDivida());
        dto.setFormaCorrecao(formaCorrecao.getId());
        dto.setTipoCadastro(cadastro.getTipoCadastro());
        dto.setCadastroGeral(cadastro.getCadastroGeral());
        // The program name tags the generated debit, and the debt-permission validation flag is
        // turned off for this integration call.
        dto.setPrograma("IntegracaoBranef");
        dto.setValidaPermissaoDivida(false);
        dto.getParcelas().add(parcela);
        dto.getTributos().add(tributo);

        return dto;
    }

    private Bloqueto geraBoleto(DebitoIdDTO debitoIdDTO, Long exercicio) {
        GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
        geraBoletoDTO.setTipoBoleto(TipoBloqueto.PARCELADO);
        geraBoletoDTO.setOrigemEmissao(OrigemEmissao.RECOLHIMENTO_AVULSO);
        // The slip covers installment 1 of the new debit, which is the only installment
        // montarDebitoManual creates.
        geraBoletoDTO.setDebitos(Collections.singletonList(DebitoParcelaDTO.from(debitoIdDTO.getIdDebito(), 1L)));
        geraBoletoDTO.setExercicio(exercicio);
        geraBoletoDTO.setUsaExercicioEspecificado(true);

        // Only the first slip from the generation result is used, and it is the one returned and
        // recorded for the webhook.
        return geraBoletoService.geraBoleto(geraBoletoDTO).getFirst();
    }

}
