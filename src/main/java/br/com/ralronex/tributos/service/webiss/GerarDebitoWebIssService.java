/*
 * Turns WEBISS declaration fields into a manual debit and returns the DebitoIdDTO key of the
 * created debit. gerar rejects a null divida, then finds the default-revenue tributo of that
 * divida for the competence year in the main entity. It also fetches the default correction form,
 * and montarDebitoManual assembles a DebitoManualDTO holding one tributo, one installment and one
 * observation. GeraDebitoService.geraDebitoManual persists that DTO. The returned key is the shape
 * GerarBoletoWebIssService.getDebitoGeradoWebIss uses to find the debit again. The billed amount
 * is the total paid when a refusal reason is present, otherwise the principal.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualObservacaoDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.dto.webiss.CamposDebitoWebIssDTO;
import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;
import br.com.ralronex.tributos.repository.webiss.WebIssTributoRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DividaService;
import br.com.ralronex.tributos.service.FormaCorrecaoService;
import br.com.ralronex.tributos.service.GeraDebitoService;
import br.com.ralronex.tributos.service.exception.WebIssException;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class GerarDebitoWebIssService {

    private final WebIssTributoRepository webIssTributoRepository;
    private final DividaService dividaService;
    private final GeraDebitoService geraDebitoService;
    private final ContextService contextService;
    private final FormaCorrecaoService formaCorrecaoService;

    public DebitoIdDTO gerar(CadastroGeralResumidoDTO cadastro, CamposDebitoWebIssDTO campos, Long divida) {

        // A null divida is rejected with a validation error before any lookup runs.
        if (Objects.isNull(divida)) {
            throw new EloValidationException("Dívida não cadastrada para geração de débito do WEBISS");
        }
        // The competence year is used as the exercicio for the divida lookup, the correction form
        // and the debit itself.
        final Long exercicio = campos.getAnoCompetencia();
        // An empty result means the divida exists but has no tributo flagged as default revenue;
        // the message then reads e.g. "dívida 15/2023".
        final DividaTributo dividaTributo = getDividaTributo(divida, exercicio).orElseThrow(
                () -> new EloValidationException(String.format("Não foi possível encontrar o tributo padrão da dívida %d/%d.", divida, exercicio))
        );

        // The correction form is looked up by the divida entity id, whereas the DTO later stores
        // the divida number from getDivida().
        final FormaCorrecao formaCorrecao = formaCorrecaoService.getFormaCorrecaoPadrao(
                dividaTributo.getDivida().getId(),
                contextService.getEntidadePrincipal(),
                exercicio
        );

        final DebitoManualDTO debitoManualDTO = montarDebitoManual(cadastro, campos, dividaTributo, formaCorrecao);

        return geraDebitoService.geraDebitoManual(debitoManualDTO);
    }

    public Optional<DividaTributo> getDividaTributo(Long dividaId, Long exercicio) {
        final Long entidade = contextService.getEntidadePrincipal();

        // A missing divida throws RECEITA_PADRAO_NAO_CONFIGURADA here instead of yielding an empty
        // Optional, so callers see two distinct failures.
        Divida divida = dividaService.findByEntidadeAndExercicioAndDivida(entidade, exercicio, dividaId)
                .orElseThrow(() -> new WebIssException(ExceptionWebIssEnum.RECEITA_PADRAO_NAO_CONFIGURADA));
        // If several tributos carry the default-revenue flag, the first in getTributos order wins.
        return divida.getTributos().stream()
                .filter(DividaTributo::getReceitaPadrao)
                .findFirst();
    }

    private DebitoManualDTO montarDebitoManual(CadastroGeralResumidoDTO cadastro, CamposDebitoWebIssDTO campos,
                                               DividaTributo dividaTributo, FormaCorrecao formaCorrecao) {
        // The same amount feeds both the tributo value and the installment value, so the two
        // totals agree.
        BigDecimal valorDebito = getValorDebitoWebIss(campos);

        DebitoManualTributoDTO tributo = getTributoDebitoManual(valorDebito, dividaTributo);
        DebitoManualParcelaDTO parcela = getParcelaDebitoManual(campos, valorDebito);
        DebitoManualObservacaoDTO observacao = getObservacaoDebitoManual(campos);

        DebitoManualDTO dto = new DebitoManualDTO();
        dto.setExercicio(campos.getAnoCompetencia());
        dto.setDataLancamento(campos.getDataLancamento());
        // The inclusion date is set to the launch date as well.
        dto.setDataInclusao(campos.getDataLancamento());
        dto.setDivida(dividaTributo.getDivida().getDivida());
        dto.setFormaCorrecao(formaCorrecao.getId());
        dto.setTipoCadastro(cadastro.getTipoCadastro());
        dto.setCadastroGeral(cadastro.getCadastroGeral());
        dto.setPrograma("IntegracaoWEBISS");
        // The divida permission check is switched off for this integration-created debit.
        dto.setValidaPermissaoDivida(false);

        dto.getTributos().add(tributo);
        dto.getParcelas().add(parcela);
        dto.getObservacoes().add(observacao);
        return dto;
    }

    /**
     * Always builds installment number 1 for the full amount, with reference month and year taken
     * from the competence.
     */
    public DebitoManualParcelaDTO getParcelaDebitoManual(CamposDebitoWebIssDTO campos, BigDecimal valor) {
        DebitoManualParcelaDTO parcela = new DebitoManualParcelaDTO();
        parcela.setParcela(1L);
        parcela.setDataVencimento(campos.getDataVencimento());
        parcela.setValor(valor);
        parcela.setAnoReferencia(campos.getAnoCompetencia());
        parcela.setMesReferencia(campos.getMesCompetencia());

        return parcela;
    }

    /**
     * The tributo keeps the order defined on the divida tributo and carries the whole debit
     * amount.
     */
    public DebitoManualTributoDTO getTributoDebitoManual(BigDecimal valor, DividaTributo dividaTributo) {
        DebitoManualTributoDTO tributo = new DebitoManualTributoDTO();
        tributo.setTributo(dividaTributo.getTributo().getTributo());
        tributo.setOrdem(dividaTributo.getOrdem());
        tributo.setValorTributo(valor);

        return tributo;
    }

    /**
     * Example: with a refusal reason set, total paid 150.00 and principal 100.00, the result is
     * 150.00; with no reason it is 100.00.
     */
    public BigDecimal getValorDebitoWebIss(CamposDebitoWebIssDTO campos) {
        if (Objects.nonNull(campos.getTipoMotivoRecusa())) {
            return campos.getValorTotalPago();
        } else {
            return campos.getValorPrincipal();
        }
    }

    /**
     * The observation text is copied unchanged from the incoming fields.
     */
    public DebitoManualObservacaoDTO getObservacaoDebitoManual(CamposDebitoWebIssDTO campos) {
        DebitoManualObservacaoDTO observacao = new DebitoManualObservacaoDTO();
        observacao.setObservacao(campos.getObservacao());
        return observacao;
    }
}
