/*
 * Generates one bank slip (Bloqueto) for a debit created by the WEBISS integration. gerarBoleto
 * first reads the fixed parameter row, then the slip model that row names, then the debit located
 * by its composite key. Those three lookups, plus the due date, interest, fine and correction
 * amounts from the incoming fields, fill a GeraBoletoWebIssDTO. That DTO goes to
 * GeraBoletoService, and the first slip it returns comes back after the persistence context is
 * flushed. A missing parameter row or a missing debit stops the flow with a WebIssException before
 * any slip is requested.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.webiss.WebIssParametro;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.CamposDebitoWebIssDTO;
import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;
import br.com.ralronex.tributos.repository.webiss.WebIssParametroRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.ModeloBoletoService;
import br.com.ralronex.tributos.service.exception.WebIssException;

import java.util.Collections;
import java.util.Objects;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class GerarBoletoWebIssService {

    private final WebIssParametroRepository parametroRepository;
    private final ModeloBoletoService modeloBoletoService;
    private final DebitoService debitoService;
    private final GeraBoletoService geraBoletoService;
    private final EntityManager entityManager;
    private final ContextService contextService;

    /**
     * Parameters are read from the row with this fixed key 1; if that row is absent,
     * getParametroWebIss throws PARAMETRO_NAO_CONFIGURADO.
     */
    private static final Long ID_PARAMETRO = 1L;

    public Bloqueto gerarBoleto(CamposDebitoWebIssDTO campos, DebitoIdDTO debitoId) {

        final WebIssParametro param = getParametroWebIss();
        final ModeloBoleto modelo   = getModeloBoleto(param.getModeloBloquetoPadrao());
        final Debito debito         = getDebitoGeradoWebIss(debitoId);

        GeraBoletoWebIssDTO dto = new GeraBoletoWebIssDTO();
        dto.setTipoBoleto(TipoBloqueto.PARCELADO);
        dto.setOrigemEmissao(OrigemEmissao.WEBISS);
        // The slip is built from exactly one entry, derived from the single debit found above.
        dto.setDebitos(Collections.singletonList(DebitoParcelaDTO.fromUltimaParcelaDebito(debito)));
        dto.setUsuario("IntegracaoWEBISS");
        dto.setExercicio(debito.getExercicio());
        dto.setModeloBoleto(modelo);
        dto.setDataVencimento(campos.getDataVencimento());
        dto.setUsaExercicioEspecificado(true);
        dto.setObservacao(String.format("Boleto referente ao débito %d da integração de débitos do WEBISS", debito.getId()));
        dto.setValorJuros(campos.getValorJuros());
        dto.setValorMulta(campos.getValorMulta());
        dto.setValorCorrecao(campos.getValorAtualizacaoMonetaria());
        dto.setDataReferencia(contextService.getDataAtual());
        // True whenever a refusal reason type is present, the same test GerarDebitoWebIssService
        // uses to bill the total paid instead of the principal.
        dto.setPossuiMotivoRecusa(Objects.nonNull(campos.getTipoMotivoRecusa()));

        // Only the first slip of the returned collection is used and returned.
        Bloqueto boleto = geraBoletoService.geraBoletoWebIss(dto).getFirst();
        // Flushing writes pending inserts and updates to the database now, so constraint errors
        // surface inside this call rather than later at commit.
        entityManager.flush();

        return boleto;
    }

    /**
     * Looks up the debit by its six key parts; an empty result becomes
     * ERRO_AO_ENCONTRAR_DEBITO_DE_ORIGEM.
     */
    public Debito getDebitoGeradoWebIss(DebitoIdDTO debitoId) {
        return debitoService.findByCompositeKey(
                debitoId.getEntidade(),
                debitoId.getExercicio(),
                debitoId.getTipoCadastro(),
                debitoId.getCadastroGeral(),
                debitoId.getDivida(),
                debitoId.getSubDivida()
        ).orElseThrow(() -> new WebIssException(ExceptionWebIssEnum.ERRO_AO_ENCONTRAR_DEBITO_DE_ORIGEM));
    }

    public ModeloBoleto getModeloBoleto(Long modeloBloqueto) {
        return modeloBoletoService.findOne(modeloBloqueto);
    }

    public WebIssParametro getParametroWebIss() {
        return parametroRepository.findById(ID_PARAMETRO).orElseThrow(() -> new WebIssException(ExceptionWebIssEnum.PARAMETRO_NAO_CONFIGURADO));
    }


}
