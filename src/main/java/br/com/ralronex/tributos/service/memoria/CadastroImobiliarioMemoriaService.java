/*
 * Keeps property-register snapshot records (CadastroImobiliarioMemoria) consistent and readable.
 * Before each save, the parent's three-part key (snapshot id, register type, general register) is
 * copied into every child collection whose own key is incomplete. Reads build a MemoriaCadastroDTO
 * and add owners from the CadastroGeral entity plus grouped dynamic-field answers for the terrain
 * and each segment. saveDTO loads the stored record, merges the incoming entity and terrain
 * answers into it, saves through the inherited CrudService flow, and enriches the result the same
 * way.
 */
package br.com.ralronex.tributos.service.memoria;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.memoria.CadastroGeralIsencaoMemoriaId;
import br.com.ralronex.tributos.domain.memoria.CadastroGeralMemoria;
import br.com.ralronex.tributos.domain.memoria.CadastroGeralMemoriaId;
import br.com.ralronex.tributos.domain.memoria.CadastroImobiliarioMemoria;
import br.com.ralronex.tributos.domain.memoria.ImobiliarioAreaVerdeMemoriaId;
import br.com.ralronex.tributos.domain.memoria.ImobiliarioTestadaMemoriaId;
import br.com.ralronex.tributos.dto.cadastroimobiliario.ProprietarioDTO;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;
import br.com.ralronex.tributos.dto.memoria.CadastroGeralMemoriaDTO;
import br.com.ralronex.tributos.dto.memoria.CadastroImobiliarioMemoriaDTO;
import br.com.ralronex.tributos.dto.memoria.MemoriaCadastroDTO;
import br.com.ralronex.tributos.repository.memoria.CadastroGeralMemoriaRepository;
import br.com.ralronex.tributos.repository.memoria.CadastroImobiliarioMemoriaRepository;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.camposdinamicos.RespostaService;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.openl.util.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

/**
 * Lombok generates a constructor for the four final fields, so Spring injects them through it.
 */
@Slf4j
@Service
@AllArgsConstructor
public class CadastroImobiliarioMemoriaService extends CrudService<CadastroImobiliarioMemoria, CadastroGeralMemoriaId> {

    private final CadastroImobiliarioMemoriaRepository repository;
    /**
     * Used only by searchCadastros, which queries general-register snapshots rather than property
     * snapshots.
     */
    private final CadastroGeralMemoriaRepository cadastroGeralMemoriaRepository;
    private final RespostaService respostaService;
    /**
     * Used only to look up the CadastroGeral whose owners are attached to the read DTO.
     */
    private final CadastroGeralService cadastroGeralService;

    @Override
    protected void beforeSave(CadastroImobiliarioMemoria cadastro, Authentication authentication) {
        fillTestadas(cadastro);
        fillTestadasGenericas(cadastro);
        fillAreasVerde(cadastro);
        fillIsencoes(cadastro);
        fillRespostasTerrenoMemoria(cadastro);
        super.beforeSave(cadastro, authentication);
    }

    /**
     * A missing embedded id is created first, so the null check that follows works on a real
     * object. If any one of the three parts is null, all three are overwritten from the parent.
     * For example, a key with only tipoCadastro=2 set gets that 2 replaced by the parent's type as
     * well.
     */
    private void fillTestadas(CadastroImobiliarioMemoria cadastro) {
        cadastro.getTestadas().forEach(testada -> {
            if (testada.getId() == null) {
                testada.setId(new ImobiliarioTestadaMemoriaId());
            }
            if (checkIdIncompleto(testada.getId().getIdMemoriaCadastro(),
                    testada.getId().getTipoCadastro(), testada.getId().getCadastroGeral())) {
                testada.getId().setIdMemoriaCadastro(cadastro.getId().getIdMemoriaCadastro());
                testada.getId().setTipoCadastro(cadastro.getId().getTipoCadastro());
                testada.getId().setCadastroGeral(cadastro.getId().getCadastroGeral());
            }
        });
    }

    /**
     * Generic testadas hold the key fields directly, with no embedded id. The back-reference to
     * the parent is set only together with the key, so an entry whose key is already complete
     * keeps its current parent reference.
     */
    private void fillTestadasGenericas(CadastroImobiliarioMemoria cadastro) {
        cadastro.getTestadasGenericas().forEach(testada -> {
            if (checkIdIncompleto(testada.getIdMemoriaCadastro(),
                    testada.getTipoCadastro(), testada.getCadastroGeral())) {
                testada.setIdMemoriaCadastro(cadastro.getId().getIdMemoriaCadastro());
                testada.setTipoCadastro(cadastro.getId().getTipoCadastro());
                testada.setCadastroGeral(cadastro.getId().getCadastroGeral());

                testada.setCadastroImobiliarioMemoria(cadastro);
            }
        });
    }

    /**
     * Uses the same create-then-complete rule as fillTestadas, applied to the green-area key.
     */
    private void fillAreasVerde(CadastroImobiliarioMemoria cadastro) {
        cadastro.getAreasVerde().forEach(area -> {
            if (area.getId() == null) {
                area.setId(new ImobiliarioAreaVerdeMemoriaId());
            }
            if (checkIdIncompleto(area.getId().getIdMemoriaCadastro(),
                    area.getId().getTipoCadastro(), area.getId().getCadastroGeral())) {
                area.getId().setIdMemoriaCadastro(cadastro.getId().getIdMemoriaCadastro());
                area.getId().setTipoCadastro(cadastro.getId().getTipoCadastro());
                area.getId().setCadastroGeral(cadastro.getId().getCadastroGeral());
            }
        });
    }

    /**
     * When the key is incomplete, an exemption also gets linked to the parent's memoriaCadastro
     * and cadastroGeralMemoria. Exemptions with complete keys keep their existing links.
     */
    private void fillIsencoes(CadastroImobiliarioMemoria cadastro) {
        cadastro.getIsencoes().forEach(isencao -> {
            if (isencao.getId() == null) {
                isencao.setId(new CadastroGeralIsencaoMemoriaId());
            }
            if (checkIdIncompleto(isencao.getId().getIdMemoriaCadastro(),
                    isencao.getId().getTipoCadastro(), isencao.getId().getCadastroGeral())) {
                isencao.getId().setIdMemoriaCadastro(cadastro.getId().getIdMemoriaCadastro());
                isencao.getId().setTipoCadastro(cadastro.getId().getTipoCadastro());
                isencao.getId().setCadastroGeral(cadastro.getId().getCadastroGeral());

                isencao.setMemoriaCadastro(cadastro.getMemoriaCadastro());
                isencao.setCadastroGeralMemoria(cadastro.getCadastroGeralMemoria());
            }
        });
    }

    /**
     * Only the snapshot id is filled, and only where it is null. Other fields of the answer are
     * left as they are.
     */
    private void fillRespostasTerrenoMemoria(CadastroImobiliarioMemoria cadastro) {
        cadastro.getCadastroGeralMemoria().getRespostasTerrenoMemoria().forEach(respostaTerreno -> {
            if (respostaTerreno.getIdMemoriaCadastro() == null) {
                respostaTerreno.setIdMemoriaCadastro(cadastro.getId().getIdMemoriaCadastro());
            }
        });
    }

    /**
     * Returns true as soon as any of the three parts is null. A key counts as complete only when
     * all three are present.
     */
    private boolean checkIdIncompleto(Long idMemoriaCadastro, Long tipoCadastro, Long cadastroGeral){
        return idMemoriaCadastro == null || tipoCadastro == null || cadastroGeral == null;
    }

    public Page<CadastroGeralMemoriaDTO> searchCadastros(Long idMemoriaCadastro, String search, Pageable pageable) {
        // The base RSQL filter limits results to one snapshot. For example, 7 yields
        // "id.idMemoriaCadastro==7".
        var queryBase = String.format("id.idMemoriaCadastro==%d", idMemoriaCadastro);

        Specification<CadastroGeralMemoria> specification = RsqlUtils.<CadastroGeralMemoria>createSpecFrom(getEm(), queryBase);
        // A null or blank search leaves only the base filter. Otherwise the caller's RSQL is ANDed
        // with it, so a search can narrow results but can never reach another snapshot.
        if (!StringUtils.isBlank(search)) {
            Specification<CadastroGeralMemoria> searchSpecification = RsqlUtils.<CadastroGeralMemoria>createSpecFrom(getEm(), search);
            specification = Specification.where(specification).and(searchSpecification);
        }
        return cadastroGeralMemoriaRepository.findAll(specification, pageable)
                .map(CadastroGeralMemoriaDTO::from);
    }

    /**
     * The three arguments form the composite key. A missing record ends in RestException.notFound,
     * raised before any enrichment happens.
     */
    public MemoriaCadastroDTO findByCadastroDTO(Long idMemoria, Long tipoCadastro, Long cadastroGeral) {
        var cadastroGeralMemoriaId = new CadastroGeralMemoriaId();
        cadastroGeralMemoriaId.setIdMemoriaCadastro(idMemoria);
        cadastroGeralMemoriaId.setTipoCadastro(tipoCadastro);
        cadastroGeralMemoriaId.setCadastroGeral(cadastroGeral);

        var memoria = repository.findById(cadastroGeralMemoriaId)
                .orElseThrow(RestException::notFound);

        var dto = MemoriaCadastroDTO.from(memoria);
        fillProprietarios(dto);
        fillRespostasTerreno(dto.getImobiliario());
        fillRespostasSegmentos(dto.getImobiliario());
        return dto;
    }

    /**
     * The type enum is unwrapped to its Long value here, and getProprietarios turns it back into
     * the enum with TipoCadastro.fromValue.
     */
    private void fillProprietarios(MemoriaCadastroDTO dto) {
        List<ProprietarioDTO> proprietarios = getProprietarios(
                dto.getImobiliario().getTipoCadastro().getValue(),
                dto.getImobiliario().getCadastroGeral()
        );
        dto.getImobiliario().setProprietarios(proprietarios);
    }

    private List<ProprietarioDTO> getProprietarios(Long tipoCadastro, Long cadastroGeral) {
        // If no CadastroGeral matches, RestException.notFound is thrown. If it has no owners, the
        // result is an empty list.
        CadastroGeral entity = cadastroGeralService.findByTipoCadastroAndCadastroGeral(
                TipoCadastro.fromValue(tipoCadastro),
                cadastroGeral
        ).orElseThrow(RestException::notFound);

        return entity.getProprietarios()
                .stream()
                .map(ProprietarioDTO::from)
                .collect(Collectors.toList());
    }

    private void fillRespostasTerreno(CadastroImobiliarioMemoriaDTO dto) {
        // Answers are fetched under TERRENOMEMORIA using the DTO's idKey, and any list already on
        // the DTO is replaced.
        dto.setRespostasTerreno(respostaService.getRespostasAgrupadas(FuncionalidadeCampo.TERRENOMEMORIA, dto.getIdKey()));
    }

    private void fillRespostasSegmentos(CadastroImobiliarioMemoriaDTO dto) {
        // Makes one RespostaService lookup per segment under SEGMENTOMEMORIA, using each segment's
        // own idKey.
        dto.getSegmentos().forEach(segmento -> {
            segmento.setRespostasSegmento(respostaService.getRespostasAgrupadas(FuncionalidadeCampo.SEGMENTOMEMORIA, segmento.getIdKey()));
        });
    }

    public CadastroImobiliarioMemoriaDTO saveDTO(CadastroImobiliarioMemoriaDTO dto) {
        // The DTO is turned into an entity only to carry the incoming values. The instance that
        // gets persisted is the one returned by prepareToSave.
        var cadastroImobiliarioToSave = dto.toEntity();

        var prepared = prepareToSave(cadastroImobiliarioToSave, dto.getRespostasTerreno());

        // Passes a null Authentication into the inherited save, so beforeSave also receives null.
        var saved = save(prepared, null);

        // The result gets terrain and segment answers but no owners. findByCadastroDTO is the only
        // path that fills owners.
        var result = CadastroImobiliarioMemoriaDTO.from(saved);
        fillRespostasTerreno(result);
        fillRespostasSegmentos(result);

        return result;
    }

    public CadastroImobiliarioMemoria prepareToSave(CadastroImobiliarioMemoria entity, List<GrupoRespostasDTO> respostasTerreno) {
        // The record must already exist. An unknown id throws EloValidationException with the id
        // in the message, so this path cannot create new records.
        var cadastroImobiliarioFound = repository.findById(entity.getId())
                .orElseThrow(() -> new EloValidationException(String.format("Cadastro Imobiliário %s não encontrado", entity.getId())));

        // Whatever merge returns from the stored entity, given the incoming entity and answers, is
        // what saveDTO saves.
        return cadastroImobiliarioFound.merge(entity, respostasTerreno);
    }
}
