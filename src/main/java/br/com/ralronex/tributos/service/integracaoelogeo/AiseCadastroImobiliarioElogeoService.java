/*
 * Fills the on-premise hooks of the abstract real-estate register service for the geo integration.
 * entityToElogeoDTO reads a register into a DTO together with its boletim records for land,
 * segments and frontages. prepareElogeoToSave resolves an incoming register against the stored one
 * before it is saved. mergeBoletins then writes the incoming boletim data using the saved entity's
 * id and segment ids. Segments are paired across the two paths by sequencia, so a segment dropped
 * from a request loses its boletim in prepareElogeoToSave.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioTerreno;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.dto.integracaoelogeo.BoletimElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralPostElogeoDTO;
import br.com.ralronex.tributos.repository.SolicitacaoAlvaraRepository;
import br.com.ralronex.tributos.repository.solicitacaotestada.SolicitacaoTestadaLogRepository;
import br.com.ralronex.tributos.service.BairroService;
import br.com.ralronex.tributos.service.BoletimImobiliarioSegmentoService;
import br.com.ralronex.tributos.service.BoletimImobiliarioTerrenoService;
import br.com.ralronex.tributos.service.BoletimLogradouroService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.CadastroImobiliarioService;
import br.com.ralronex.tributos.service.CondominioService;
import br.com.ralronex.tributos.service.DistritoService;
import br.com.ralronex.tributos.service.LogradouroService;
import br.com.ralronex.tributos.service.LoteamentoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.SetorQuadraService;
import br.com.ralronex.tributos.service.SetorService;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("onpremise")
public class AiseCadastroImobiliarioElogeoService extends CadastroImobiliarioElogeoServiceAbstract {

    /**
     * Boletim stores for three layers: land keyed by register id, segments keyed by segment id,
     * and frontages keyed by frontage section id.
     */
    private final BoletimImobiliarioTerrenoService boletimImobiliarioTerrenoService;
    private final BoletimImobiliarioSegmentoService boletimImobiliarioSegmentoService;
    private final BoletimLogradouroService boletimLogradouroService;

    public AiseCadastroImobiliarioElogeoService(
            CadastroGeralService cadastroGeralService,
            CadastroImobiliarioService cadastroImobiliarioService,
            DistritoService distritoService,
            SetorService setorService,
            BairroService bairroService,
            SetorQuadraService setorQuadraService,
            SolicitacaoTestadaLogRepository solicitacaoTestadaLogRepository,
            SolicitacaoAlvaraRepository solicitacaoAlvaraRepository,
            LogradouroService logradouroService,
            LoteamentoService loteamentoService,
            CondominioService condominioService,
            ParametroGeralService parametroGeralService,
            BoletimImobiliarioTerrenoService boletimImobiliarioTerrenoService,
            BoletimImobiliarioSegmentoService boletimImobiliarioSegmentoService,
            BoletimLogradouroService boletimLogradouroService
    ) {
        // The shared services go to the base class, and this subclass keeps only the three boletim
        // services.
        super(
                cadastroGeralService,
                cadastroImobiliarioService,
                distritoService,
                setorService,
                bairroService,
                setorQuadraService,
                solicitacaoTestadaLogRepository,
                solicitacaoAlvaraRepository,
                logradouroService,
                loteamentoService,
                condominioService,
                parametroGeralService
        );
        this.boletimImobiliarioTerrenoService = boletimImobiliarioTerrenoService;
        this.boletimImobiliarioSegmentoService = boletimImobiliarioSegmentoService;
        this.boletimLogradouroService = boletimLogradouroService;
    }

    /**
     * Merges the land boletim against the saved register id, then merges each incoming segment's
     * characteristics into the saved segment with the same sequencia. A null segment list counts
     * as empty, so only the land boletim is merged.
     */
    @Override
    protected void mergeBoletins(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, CadastroImobiliario saved) {
        boletimImobiliarioTerrenoService.merge(
                cadastroGeralPostElogeoDTO.getImobiliario().getBoletim(),
                saved.getId()
        );

        Optional.ofNullable(cadastroGeralPostElogeoDTO.getImobiliario().getSegmentos()).orElse(List.of()).forEach(segmentoDTO -> {
            try {
                // If sequencia repeats among the saved segments, the first match is used. If
                // nothing matches, orElseThrow raises NoSuchElementException, which the catch
                // turns into a validation error.
                Long idSegmento = saved.getSegmentos().stream()
                        .filter(segmento -> segmento.getSequencia().equals(segmentoDTO.getSequencia()))
                        .findFirst()
                        .map(CadastroImobiliarioSegmento::getId)
                        .orElseThrow();

                boletimImobiliarioSegmentoService.merge(segmentoDTO.getCaracteristicas(), idSegmento);
            } catch (NoSuchElementException e) {
                // The loop stops at the first unmatched segment, and segments handled before it
                // have already been merged. The message shows getCadastroGeral, not the unmatched
                // sequencia.
                throw new EloValidationException(String.format("Segmento não encontrado para o Cadastro Imobiliário %d", saved.getCadastroGeral()));
            }
        });
    }

    /**
     * Builds the DTO from the entity and its land boletim, then fills the characteristics of each
     * segment and each frontage. This makes one boletim lookup per segment and one per frontage.
     */
    @Override
    protected CadastroGeralElogeoDTO entityToElogeoDTO(CadastroImobiliario cadastroImobiliario) {
        List<BoletimImobiliarioTerreno> boletimImobiliarioTerrenos = boletimImobiliarioTerrenoService
                .findByIdCadastroImobiliario(cadastroImobiliario.getId());

        CadastroGeralElogeoDTO cadastroGeralElogeoDTO = CadastroGeralElogeoDTO.from(cadastroImobiliario, boletimImobiliarioTerrenos);

        // Segment ids come from the DTO that was just built from the entity, so they are the ids
        // of the stored segments.
        cadastroGeralElogeoDTO.getImobiliario().getSegmentos().forEach(segmentoDTO -> {
            List<BoletimElogeoDTO> boletimSegmento = boletimImobiliarioSegmentoService
                    .findByIdImobiliarioSegmento(segmentoDTO.getId())
                    .stream()
                    .map(BoletimElogeoDTO::from)
                    .collect(Collectors.toList());

            // The lookup result replaces whatever characteristics the DTO factory set on the
            // segment.
            segmentoDTO.setCaracteristicas(boletimSegmento);
        });

        // Frontage characteristics are looked up by section id and set on the nested section
        // object, not on the frontage DTO itself.
        cadastroGeralElogeoDTO.getImobiliario().getTestadas().forEach(logradouroTestadaDTO -> {
            List<BoletimElogeoDTO> boletimLogradouroTestada = boletimLogradouroService
                    .findByIdLogradouroTestada(logradouroTestadaDTO.getSecaoId())
                    .stream()
                    .map(BoletimElogeoDTO::from)
                    .collect(Collectors.toList());

            logradouroTestadaDTO.getSecao().setCaracteristicas(boletimLogradouroTestada);
        });

        return cadastroGeralElogeoDTO;
    }

    /**
     * A new register, or one without cadastroGeral, is returned unchanged. Otherwise the stored
     * register is loaded, segment boletins missing from the request are deleted, and the incoming
     * values are merged into the stored entity, which is returned.
     */
    @Override
    protected CadastroImobiliario prepareElogeoToSave(CadastroImobiliario cadastroImobiliarioToSave,
                                                      Boolean novoCadastro, CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO) {
        if (!novoCadastro && cadastroImobiliarioToSave.getCadastroGeral() != null) {
            // A null lookup result is turned into a validation error that names the register
            // number.
            CadastroImobiliario cadastroImobiliarioFound = Optional.ofNullable(
                            cadastroImobiliarioService.findByTipoCadastroAndCadastroGeral(TipoCadastro.IMOBILIARIO, cadastroImobiliarioToSave.getCadastroGeral())
                    )
                    .orElseThrow(() -> new EloValidationException(String.format("Cadastro Imobiliário %s não encontrado", cadastroImobiliarioToSave.getCadastroGeral())));

            // For example, stored sequencias 1, 2 and 3 with incoming 1 and 3 delete only segment
            // 2's boletim. A null incoming list deletes the boletim of every stored segment. The
            // segment rows themselves are not touched here.
            cadastroImobiliarioFound.getSegmentos().forEach(segmento -> {
                if (Optional.ofNullable(cadastroGeralPostElogeoDTO.getImobiliario().getSegmentos()).orElse(List.of()).stream().noneMatch(v -> segmento.getSequencia().equals(v.getSequencia()))) {
                    boletimImobiliarioSegmentoService.deleteByIdImobiliarioSegmento(segmento.getId());
                }
            });

            // The stored entity is returned in place of the incoming one after mergeElogeo copies
            // the incoming values onto it.
            return cadastroImobiliarioFound.mergeElogeo(cadastroImobiliarioToSave);
        }
        return cadastroImobiliarioToSave;
    }

}
