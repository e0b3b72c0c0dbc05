/*
 * Manages englobamentos, in which one origin cadastro imobiliário holds other cadastros, with each
 * link stored as a CadastroImobiliarioEnglobado entity. create checks the origin and then each
 * target in turn, saves a link per target, flags that target as englobado and adds its count and
 * built area to the returned DTO. delete undoes one link: it drops the link from the origin's
 * collection, clears the target's back-reference, resets its flag and deletes the link. The checks
 * reject any cadastro that is already englobado as origin or target, and reject any target that is
 * already an origin, so a group stays one level deep.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.Quadricula;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioEnglobado;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroEnglobadoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioEnglobadoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioEnglobadoPostDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioRowDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.EnglobamentoItbiDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.EnglobamentoItbiItemDTO;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.repository.CadastroImobiliarioEnglobadoRepository;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CadastroImobiliarioEnglobadoService extends CrudService<CadastroImobiliarioEnglobado, Long> {

    /**
     * The first %d receives the englobado cadastro geral and the second receives the cadastro
     * geral of its origin.
     */
    private static final String MSG_CADASTRO_JA_ENGLOGADO = "O Cadastro Imobiliário %d já está englobado no Cadastro Imobiliário %d.";
    private final CadastroImobiliarioEnglobadoRepository cadastroImobiliarioEnglobadoRepository;
    private final CadastroGeralRepository cadastroGeralRepository;
    private final CadastroImobiliarioService cadastroImobiliarioService;

    public CadastroImobiliarioEnglobadoDTO findByCadastroOrigem(Long idCadastro) {
        return CadastroImobiliarioEnglobadoDTO.from(cadastroImobiliarioEnglobadoRepository.findByCadastroOrigemId(idCadastro));
    }

    /**
     * Returns the whole group that the cadastro belongs to, with the parent first (flag true) and
     * then each of its englobados (flag false). For example, if 200 is englobado under 100, which
     * also holds 300, the result has cadastroPai 100 and items 100, 200 and 300. The result is
     * empty when the cadastro is in no englobamento.
     */
    public Optional<EnglobamentoItbiDTO> resolverEnglobamentoPorCadastroGeral(Long cadastroGeral) {
        CadastroImobiliario cadastro = cadastroImobiliarioService.findByCadastroGeralOrThrow(cadastroGeral);
        CadastroImobiliario cadastroPai = resolverCadastroPai(cadastro);
        if (java.util.Objects.isNull(cadastroPai)) {
            return Optional.empty();
        }

        EnglobamentoItbiDTO dto = new EnglobamentoItbiDTO();
        dto.setCadastroPai(cadastroPai.getCadastroGeral());
        dto.getEnglobados().add(EnglobamentoItbiItemDTO.from(cadastroPai, true));
        cadastroPai.getCadastrosEnglobados().stream()
                .map(CadastroImobiliarioEnglobado::getCadastroEnglobado)
                .map(cadastroEnglobado -> EnglobamentoItbiItemDTO.from(cadastroEnglobado, false))
                .forEach(dto.getEnglobados()::add);
        return Optional.of(dto);
    }

    // The parent is the origin of the englobamento: either the cadastro that holds this one, or this one if it holds others
    private CadastroImobiliario resolverCadastroPai(CadastroImobiliario cadastro) {
        // An englobado cadastro points to its origin through its back-reference. A cadastro that
        // holds others is its own parent, and any other cadastro has no parent (null).
        if (java.util.Objects.nonNull(cadastro.getCadastroEnglobadoOrigem())) {
            return cadastro.getCadastroEnglobadoOrigem().getCadastroOrigem();
        }
        if (!cadastro.getCadastrosEnglobados().isEmpty()) {
            return cadastro;
        }
        return null;
    }

    /**
     * Each location part of the origin is passed as its id, or as null when it is absent; the lote
     * value is passed as it is. The other service decides which cadastros are apt.
     */
    public List<CadastroImobiliarioRowDTO> findImobiliariosAptosParaEnglobamentoByImobiliarioOrigem(Long idCadastro) {
        CadastroImobiliario imobiliarioOrigem = getCadastroImobiliario(idCadastro);
        return cadastroImobiliarioService.findImobiliariosAptosParaEnglobamento(
                        imobiliarioOrigem.getId(),
                        Optional.ofNullable(imobiliarioOrigem.getDistritoLocalizacao()).map(Distrito::getId).orElse(null),
                        Optional.ofNullable(imobiliarioOrigem.getSetorLocalizacao()).map(Setor::getId).orElse(null),
                        Optional.ofNullable(imobiliarioOrigem.getQuadraLocalizacao()).map(SetorQuadra::getId).orElse(null),
                        Optional.ofNullable(imobiliarioOrigem.getLoteLocalizacao()).orElse(null),
                        Optional.ofNullable(imobiliarioOrigem.getQuadriculaLocalizacao()).map(Quadricula::getId).orElse(null)
                )
                .stream()
                .map(CadastroImobiliarioRowDTO::from)
                .collect(Collectors.toList());
    }

    /**
     * The origin is checked only for being englobado, so an existing origin can take more
     * englobados in later calls. Each target is loaded and checked inside the loop, and a failing
     * target throws an EloValidationException at that point.
     */
    public CadastroImobiliarioEnglobadoDTO create(CadastroImobiliarioEnglobadoPostDTO dto) {
        CadastroImobiliarioEnglobadoDTO cadastrosEnglobados = new CadastroImobiliarioEnglobadoDTO();
        CadastroImobiliario cadastroImobiliarioOrigem = getCadastroImobiliario(dto.getIdCadastroOrigem());
        validaSeCadastroJaEstaEnglobadoByImobiliario(cadastroImobiliarioOrigem);

        cadastrosEnglobados.setCadastroImobiliarioOrigem(CadastroImobiliarioRowDTO.from(cadastroImobiliarioOrigem));
        dto.getCadastrosEnglobados().forEach(idCadastroParaEnglobar -> {
            CadastroImobiliario cadastroImobiliario = getCadastroImobiliario(idCadastroParaEnglobar);
            // A target that already heads its own group is refused, so the englobamento cannot
            // nest.
            if (!cadastroImobiliario.getCadastrosEnglobados().isEmpty()) {
                throw new EloValidationException(String.format("O Cadastro Imobiliário %d já é origem de um Englobamento, portanto, não pode ser Englobado.", cadastroImobiliario.getCadastroGeral()));
            }
            validaSeCadastroJaEstaEnglobadoByImobiliario(cadastroImobiliario);

            CadastroImobiliarioEnglobado cadastroImobiliarioEnglobadoSaved = createEnglobamento(cadastroImobiliarioOrigem, cadastroImobiliario);
            setEnglobado(cadastroImobiliarioEnglobadoSaved.getCadastroEnglobado(), Boolean.TRUE);

            cadastrosEnglobados.incrementQtde();
            // Adds each target's built area to the running total; for example, targets with 50 and
            // 70 add 120 to the DTO's starting value.
            cadastrosEnglobados.setAreaTotalConstruida(cadastrosEnglobados.getAreaTotalConstruida().add(cadastroImobiliario.getAreaTotalConstruida()));
            cadastrosEnglobados.getCadastrosEnglobados().add(CadastroEnglobadoDTO.from(cadastroImobiliarioEnglobadoSaved));
        });

        return cadastrosEnglobados;
    }


    /**
     * Throws when the id is unknown. Removing the link from the origin's in-memory collection
     * keeps that collection in step with the deleted row, and the target gets a null
     * back-reference and a false flag before the link itself is deleted.
     */
    public void delete(Long idEnglobamento) {
        CadastroImobiliarioEnglobado cadastroImobiliarioEnglobado = findById(idEnglobamento)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o englobamento id %d.", idEnglobamento)));

        cadastroImobiliarioEnglobado.getCadastroOrigem()
                .getCadastrosEnglobados()
                .removeIf(englobado -> englobado.getId().equals(idEnglobamento));

        cadastroImobiliarioEnglobado.getCadastroEnglobado().setCadastroEnglobadoOrigem(null);
        setEnglobado(cadastroImobiliarioEnglobado.getCadastroEnglobado(), Boolean.FALSE);
        cadastroImobiliarioEnglobadoRepository.delete(cadastroImobiliarioEnglobado);
    }

    /**
     * Checks the back-reference of an already loaded cadastro; the message names both the cadastro
     * and its origin.
     */
    private void validaSeCadastroJaEstaEnglobadoByImobiliario(CadastroImobiliario cadastroImobiliario) {
        if (Objects.nonNull(cadastroImobiliario.getCadastroEnglobadoOrigem())) {
            throw new EloValidationException(String.format(MSG_CADASTRO_JA_ENGLOGADO,
                    cadastroImobiliario.getCadastroGeral(), cadastroImobiliario.getCadastroEnglobadoOrigem().getCadastroOrigem().getCadastroGeral()));
        }
    }

    /**
     * Does the same check for callers that hold only an id, by looking up the link through the
     * englobado's id in the repository.
     */
    public void validaSeCadastroJaEstaEnglobadoByIdCadastro(Long idCadastro) {
        CadastroImobiliarioEnglobado cadastroImobiliarioEnglobado = cadastroImobiliarioEnglobadoRepository.findByCadastroEnglobadoId(idCadastro);
        if (Objects.nonNull(cadastroImobiliarioEnglobado)) {
            throw new EloValidationException(String.format(MSG_CADASTRO_JA_ENGLOGADO,
                    cadastroImobiliarioEnglobado.getCadastroEnglobado().getCadastroGeral(), cadastroImobiliarioEnglobado.getCadastroOrigem().getCadastroGeral()));
        }
    }

    /**
     * Turns a missing cadastro into a validation error that carries the requested id.
     */
    private CadastroImobiliario getCadastroImobiliario(Long idCadastro) {
        return cadastroImobiliarioService.findById(idCadastro)
                .orElseThrow(() -> new EloValidationException(String.format("Cadastro Imobiliário Id %d não localizado.", idCadastro)));
    }

    /**
     * Builds the link and persists it through the inherited save; create reads the target from the
     * saved entity that save returns.
     */
    private CadastroImobiliarioEnglobado createEnglobamento(CadastroImobiliario cadastroImobiliarioOrigem, CadastroImobiliario cadastroImobiliarioParaEnglobar) {
        CadastroImobiliarioEnglobado cadastroImobiliarioEnglobado = new CadastroImobiliarioEnglobado();
        cadastroImobiliarioEnglobado.setCadastroOrigem(cadastroImobiliarioOrigem);
        cadastroImobiliarioEnglobado.setCadastroEnglobado(cadastroImobiliarioParaEnglobar);
        return save(cadastroImobiliarioEnglobado, null);
    }

    /**
     * The flag is persisted through the cadastro geral repository, which saves the
     * CadastroImobiliario directly.
     */
    private void setEnglobado(CadastroImobiliario cadastroImobiliario, Boolean englobado) {
        cadastroImobiliario.setEnglobado(englobado);
        cadastroGeralRepository.save(cadastroImobiliario);
    }

}
