/*
 * Validates and loads dynamic-field answers grouped by field group. Validation builds the full set
 * of responses for a functionality from its stored field groups and overlays the values submitted
 * by the caller. It then checks each field's mandatory flag and its rules against a dependent
 * field, stopping with an EloValidationException at the first failure. Loading picks a repository
 * query by functionality and groups the resulting DTOs by their field group.
 */
package br.com.ralronex.tributos.service.camposdinamicos;

import static java.lang.Boolean.TRUE;
import static java.lang.String.format;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static org.apache.commons.lang3.StringUtils.isBlank;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;
import br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO;
import br.com.ralronex.tributos.repository.camposdinamicos.GrupoCampoRepository;
import br.com.ralronex.tributos.repository.camposdinamicos.RespostaRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class RespostaService extends ReadOnlyService<Resposta, Long> {

    private final GrupoCampoRepository grupoCampoRepository;
    private final RespostaRepository respostaRepository;

    public RespostaService(GrupoCampoRepository grupoCampoRepository, RespostaRepository respostaRepository) {
        this.grupoCampoRepository = grupoCampoRepository;
        this.respostaRepository = respostaRepository;
    }

    /**
     * A response counts as answered when its valor is not blank or its alternativa is set; every
     * check below applies that test to the current field and to the dependent one. Submitted
     * responses whose identifiers no group of the functionality contains are ignored, and fields
     * left unsubmitted are validated as unanswered.
     */
    public void validaRespostas(List<? extends Resposta> respostas, FuncionalidadeCampo funcionalidade) {
        List<Resposta> todasRespostas = getRespostasAgrupadasVazias(funcionalidade).stream()
                .flatMap(grupoRespostasDTO -> grupoRespostasDTO.getRespostas().stream())
                .collect(Collectors.toList());

        // Keyed by the exact identificador; when two submitted responses share one, the merge
        // function keeps the first.
        Map<String, ? extends Resposta> respostasInformadas = respostas.stream()
                .collect(Collectors.toMap(r -> r.getCampo().getIdentificador(), Function.identity(), (r1, r2) -> r1));

        // Copying must finish for all fields before any rule runs, because rules read the answers
        // of other fields through todasRespostas.
        todasRespostas.forEach(r -> {
            Resposta respostaInformada = respostasInformadas.get(r.getCampo().getIdentificador());
            if (nonNull(respostaInformada)) {
                r.setValor(respostaInformada.getValor());
                r.setAlternativa(respostaInformada.getAlternativa());
            }
        });

        todasRespostas.forEach(r -> {

            // The mandatory check runs before the field's rules, so a missing mandatory answer is
            // reported with this message even if a rule would also fail.
            if (TRUE.equals(r.getCampo().getObrigatorio()) && isBlank(r.getValor()) && isNull(r.getAlternativa())) {
                throw new EloValidationException(String.format("O campo '%s' é obrigatório", r.getCampo().getDescricao()));
            }

            r.getCampo().getValidacoes().forEach(validacao -> {
                // The dependent field is searched case-insensitively among all responses of the
                // functionality, unlike the exact-case map above. A rule naming a field outside
                // this functionality fails validation even when the current field is fine.
                Resposta respostaParaValidacao = todasRespostas.stream()
                        .filter(resposta -> resposta.getCampo().getIdentificador().equalsIgnoreCase(validacao.getCampoDependente()))
                        .findFirst()
                        .orElseThrow(() -> new EloValidationException(
                                format("O Campo dependente '%s' não foi localizado.", validacao.getCampoDependente())
                        ));

                switch (validacao.getTipo()) {
                    case OBRIGATORIO_SE_PRESENTE:
                        if (isBlank(r.getValor()) && isNull(r.getAlternativa()) && (!isBlank(respostaParaValidacao.getValor()) || nonNull(respostaParaValidacao.getAlternativa()))) {
                            throw new EloValidationException(String.format("O campo '%s' deve estar respondido se o campo '%s' estiver.", r.getCampo().getDescricao(), respostaParaValidacao.getCampo().getDescricao()));
                        }
                        break;
                    case OBRIGATORIO_SE_AUSENTE:
                        if (isBlank(r.getValor()) && isNull(r.getAlternativa()) && isBlank(respostaParaValidacao.getValor()) && isNull(respostaParaValidacao.getAlternativa())) {
                            throw new EloValidationException(String.format("O campo '%s' deve estar respondido se o campo '%s' não estiver.", r.getCampo().getDescricao(), respostaParaValidacao.getCampo().getDescricao()));
                        }
                        break;
                    case PROIBIDO_SE_PRESENTE:
                        if ((!isBlank(r.getValor()) || nonNull(r.getAlternativa())) && (!isBlank(respostaParaValidacao.getValor()) || nonNull(respostaParaValidacao.getAlternativa()))) {
                            throw new EloValidationException(String.format("O campo '%s' não deve estar respondido se o campo '%s' estiver.", r.getCampo().getDescricao(), respostaParaValidacao.getCampo().getDescricao()));
                        }
                        break;
                    case PROIBIDO_SE_AUSENTE:
                        if ((!isBlank(r.getValor()) || nonNull(r.getAlternativa())) && isBlank(respostaParaValidacao.getValor()) && isNull(respostaParaValidacao.getAlternativa())) {
                            throw new EloValidationException(String.format("O campo '%s' não deve estar respondido se o campo '%s' não estiver.", r.getCampo().getDescricao(), respostaParaValidacao.getCampo().getDescricao()));
                        }
                        break;
                    case OBRIGATORIO_SE_IGUAL:
                        // Matches when the rule's valor equals, ignoring case, either the
                        // dependent's valor or the string form of its alternativa's codigo. For
                        // example, rule valor "2" and a dependent alternativa with codigo 2 make
                        // the current field mandatory.
                        if (isBlank(r.getValor()) && isNull(r.getAlternativa()) && ((!isBlank(respostaParaValidacao.getValor()) && validacao.getValor().equalsIgnoreCase(respostaParaValidacao.getValor())) || (nonNull(respostaParaValidacao.getAlternativa()) && validacao.getValor().equalsIgnoreCase(respostaParaValidacao.getAlternativa().getCodigo().toString())))) {
                            throw new EloValidationException(String.format("O campo '%s' é obrigatório se o campo '%s' for igual a '%s'.", r.getCampo().getDescricao(), respostaParaValidacao.getCampo().getDescricao(), validacao.getValor()));
                        }
                        break;
                    case PROIBIDO_SE_IGUAL:
                        // Uses the same match as OBRIGATORIO_SE_IGUAL, but fails when the current
                        // field is answered.
                        if ((!isBlank(r.getValor()) || nonNull(r.getAlternativa())) && ((!isBlank(respostaParaValidacao.getValor()) && validacao.getValor().equalsIgnoreCase(respostaParaValidacao.getValor())) || (nonNull(respostaParaValidacao.getAlternativa()) && validacao.getValor().equalsIgnoreCase(respostaParaValidacao.getAlternativa().getCodigo().toString())))) {
                            throw new EloValidationException(String.format("O campo '%s' é proibido se o campo '%s' for igual a '%s'.", r.getCampo().getDescricao(), respostaParaValidacao.getCampo().getDescricao(), validacao.getValor()));
                        }
                        break;
                    // Rule types not listed here impose nothing.
                    default:
                        break;
                }
            });

        });
    }

    /**
     * Returns one DTO per GrupoCampo of the functionality, built by GrupoRespostasDTO.from;
     * validaRespostas relies on these as the complete list of fields to check.
     */
    public List<GrupoRespostasDTO> getRespostasAgrupadasVazias(FuncionalidadeCampo funcionalidade) {
        List<GrupoCampo> grupos = grupoCampoRepository.findByFuncionalidade(funcionalidade);

        return grupos.stream()
                .map(GrupoRespostasDTO::from)
                .collect(Collectors.toList());
    }

    public List<GrupoRespostasDTO> getRespostasAgrupadas(FuncionalidadeCampo funcionalidade, Long referencia) {
        List<RespostaDTO> todasRespostas;

        // Each functionality listed has its own repository query keyed by referencia; any other
        // value yields an empty list and therefore no groups.
        switch (funcionalidade) {
            case TERRENO:
                todasRespostas = respostaRepository.getRespostasFromTerreno(referencia);
                break;
            case SEGMENTO:
                todasRespostas = respostaRepository.getRespostasFromSegmento(referencia);
                break;
            case LOGRADOURO:
                todasRespostas = respostaRepository.getRespostasFromLogradouro(referencia);
                break;
            case AVULSO:
                todasRespostas = respostaRepository.getRespostasFromAvulso(referencia);
                break;
            case MOBILIARIO:
                todasRespostas = respostaRepository.getRespostasFromMobiliario(referencia);
                break;
            case RURAL:
                todasRespostas = respostaRepository.getRespostasFromRural(referencia);
                break;
            case TERRENOMEMORIA:
                todasRespostas = respostaRepository.getRespostasMemoriaFromTerreno(referencia);
                break;
            case SEGMENTOMEMORIA:
                todasRespostas = respostaRepository.getRespostasMemoriaFromSegmento(referencia);
                break;
            default:
                todasRespostas = new ArrayList<>();
        }

        List<GrupoRespostasDTO> respostasAgrupadas = new ArrayList<>();
        // Groups by the DTO's grupoCampo; groupingBy does not define the map's order, so the
        // returned groups follow no particular order.
        todasRespostas.stream()
                .collect(Collectors.groupingBy(RespostaDTO::getGrupoCampo))
                .forEach((g, lista) -> respostasAgrupadas.add(GrupoRespostasDTO.from(g, lista)));

        return respostasAgrupadas;
    }

    public RespostaDTO getRespostaSegmentoByIdentificadorAndIdAlternativa(String identificador, Long idAlternativa) {
        return respostaRepository.getRespostaSegmentoByIdentificadorAndIdAlternativa(identificador, idAlternativa);
    }
}
