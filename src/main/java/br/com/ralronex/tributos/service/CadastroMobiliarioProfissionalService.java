/*
 * Keeps the profissionais linked to a cadastro mobiliário in step with its DTO form by mapping DTO
 * entries to entities, saving them, deleting stored ones that are no longer listed, and building
 * DTOs back from entities. ajustarProfissionaisEmCadastroMobiliario chains mapping, removal and
 * replacement of the cadastro's in-memory list, in that order.
 * saveProfissionaisEmCadastroMobiliario saves the cadastro first, then stamps the given
 * profissionais and saves them together. Profissional and cbo are held on the entity as plain ids
 * and are resolved to full objects only when DTOs are built, through PessoaRepository and
 * CboService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Cbo;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioProfissional;
import br.com.ralronex.tributos.dto.CadastroMobiliarioDTO;
import br.com.ralronex.tributos.dto.CadastroMobiliarioProfissionalDTO;
import br.com.ralronex.tributos.dto.ProfissionalDTO;
import br.com.ralronex.tributos.repository.PessoaRepository;
import br.com.ralronex.tributos.repository.mobiliario.CadastroMobiliarioRepository;
import br.com.ralronex.tributos.repository.mobiliario.MobiliarioProfissionalRepository;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityNotFoundException;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CadastroMobiliarioProfissionalService extends CrudService<CadastroMobiliarioProfissional, Long> {

    /**
     * All four collaborators are final and are set through the constructor that Lombok generates.
     */
    private final MobiliarioProfissionalRepository mobiliarioProfissionalRepository;
    private final CadastroMobiliarioRepository cadastroMobiliarioRepository;
    private final PessoaRepository pessoaRepository;
    private final CboService cboService;

    /**
     * The cadastro is flushed first, so its cadastroGeral is available before it is copied onto
     * each profissional.
     */
    public void saveProfissionaisEmCadastroMobiliario(CadastroMobiliario cadastroMobiliarioToSave, List<CadastroMobiliarioProfissional> cadastroMobiliarioProfissionais) {
        CadastroMobiliario cadastroMobiliario = cadastroMobiliarioRepository.saveAndFlush(cadastroMobiliarioToSave);
        // The saved profissionais are added to the instance returned by saveAndFlush, not to the
        // argument.
        cadastroMobiliario.getCadastroMobiliarioProfissionais().addAll(adjustAndSaveProfissionais(cadastroMobiliarioProfissionais, cadastroMobiliario));
    }

    /**
     * Stamps every entry of the given list in place with the cadastro and its cadastroGeral, then
     * saves them in one saveAll and returns what saveAll gives back.
     */
    private List<CadastroMobiliarioProfissional> adjustAndSaveProfissionais(List<CadastroMobiliarioProfissional> cadastroMobiliarioProfissionais, CadastroMobiliario cadastroMobiliario) {
        cadastroMobiliarioProfissionais.forEach(profissional -> {
            profissional.setCadastroGeral(cadastroMobiliario.getCadastroGeral());
            profissional.setCadastroMobiliario(cadastroMobiliario);
        });

        return mobiliarioProfissionalRepository.saveAll(cadastroMobiliarioProfissionais);
    }

    /**
     * A new profissional on a cadastro without a cadastroGeral comes back unsaved. Every other one
     * is saved right away.
     */
    public List<CadastroMobiliarioProfissional> mappingProfissionaisDtoToEntity(CadastroMobiliarioDTO cadastroMobiliarioDTO, CadastroMobiliario cadastroMobiliario) {
        return cadastroMobiliarioDTO.getProfissionais().stream()
                .map(dto -> {
                    CadastroMobiliarioProfissional entity = fromCadastroMobiliarioProfissionalDtoToEntity(dto, cadastroMobiliario);
                    // With a cadastroGeral present, a DTO with id 5 is saved over row 5 and one
                    // with no id is saved as a new row. Without a cadastroGeral, the entry with id
                    // 5 is still saved, while the one without an id is returned as built.
                    return Objects.isNull(entity.getId()) && Objects.isNull(cadastroMobiliario.getCadastroGeral()) ? entity
                            : mobiliarioProfissionalRepository.save(entity);
                })
                .collect(Collectors.toList());
    }

    /**
     * Deletes the stored profissionais whose id is absent from the given list. An empty list
     * deletes all of them. Entries without an id never match, so they keep nothing.
     */
    public void removeProfissionaisFromCadastroMobiliario(Long id, List<CadastroMobiliarioProfissional> cadastroMobiliarioProfissionais) {
        // Throws EntityNotFoundException before anything is deleted.
        CadastroMobiliario cadastroMobiliarioFound = findCadastroMobiliarioById(id);

        // With stored ids 1, 2 and 3 and a given list holding ids 2 and null, the filter keeps 1
        // and 3, so those two are deleted.
        List<CadastroMobiliarioProfissional> cadastroMobiliarioProfissionaisToRemove = cadastroMobiliarioProfissionais.isEmpty() ? cadastroMobiliarioFound.getCadastroMobiliarioProfissionais() :
                cadastroMobiliarioFound.getCadastroMobiliarioProfissionais().stream().filter(profissional -> cadastroMobiliarioProfissionais.stream()
                        .noneMatch(profissionalDTO -> Objects.nonNull(profissionalDTO.getId()) && profissionalDTO.getId().equals(profissional.getId())))
                        .collect(Collectors.toList());

        // Each entry is deleted on its own through the repository. The cadastro's collection is
        // left as it was, and ajustarProfissionaisEmCadastroMobiliario refills it afterwards.
        cadastroMobiliarioProfissionaisToRemove.forEach(mobiliarioProfissionalRepository::delete);
    }

    private CadastroMobiliario findCadastroMobiliarioById(Long id) {
        // Thrown when no cadastro has this id.
        return cadastroMobiliarioRepository.findById(id)
                .orElseThrow(() -> new EntityNotFoundException(String.format("Cadastro mobiliário com o id %d não encontrado.", id)));
    }

    /**
     * Appends to the DTO's existing list. cbo stays null when the profissional has none.
     */
    public void createCadastroMobiliarioProfissionalDTO(CadastroMobiliarioDTO cadastroMobiliarioDTO, List<CadastroMobiliarioProfissional> cadastroMobiliarioProfissionais) {
        // Makes one person lookup per entry, plus one cbo lookup when a cbo id is set. Repeated
        // ids are looked up again.
        for (CadastroMobiliarioProfissional profissional : cadastroMobiliarioProfissionais) {
            CadastroMobiliarioProfissionalDTO dto = new CadastroMobiliarioProfissionalDTO();
            dto.setId(profissional.getId());
            // The entity holds only the person's id, so the full person is read here before
            // ProfissionalDTO.from builds the DTO.
            dto.setProfissional(ProfissionalDTO.from(pessoaRepository.findOne(profissional.getProfissional())));
            dto.setCbo(Objects.nonNull(profissional.getCbo()) ? cboService.findOne(profissional.getCbo()) : null);
            cadastroMobiliarioDTO.getProfissionais().add(dto);
        }
    }

    private CadastroMobiliarioProfissional fromCadastroMobiliarioProfissionalDtoToEntity(CadastroMobiliarioProfissionalDTO dto, CadastroMobiliario cadastroMobiliario) {
        CadastroMobiliarioProfissional cadastroMobiliarioProfissional = new CadastroMobiliarioProfissional();
        cadastroMobiliarioProfissional.setId(dto.getId());
        // Only the cbo's id is kept. A DTO without a cbo leaves it null.
        cadastroMobiliarioProfissional.setCbo(Optional.ofNullable(dto.getCbo()).map(Cbo::getId).orElse(null));
        // The DTO's profissional must not be null.
        cadastroMobiliarioProfissional.setProfissional(dto.getProfissional().getId());
        cadastroMobiliarioProfissional.setCadastroMobiliario(cadastroMobiliario);
        // tipoCadastro and cadastroGeral always come from the cadastro, never from the DTO.
        cadastroMobiliarioProfissional.setTipoCadastro(cadastroMobiliario.getTipoCadastro());
        cadastroMobiliarioProfissional.setCadastroGeral(cadastroMobiliario.getCadastroGeral());
        return cadastroMobiliarioProfissional;
    }

    /**
     * The removal compares against the mapped entries, so the ones just saved are kept, and the
     * cadastro's list then holds only the mapped entries.
     */
    public void ajustarProfissionaisEmCadastroMobiliario(CadastroMobiliarioDTO cadastroMobiliarioDTO, CadastroMobiliario cadastroMobiliario) {
        // Mapping has to run before removal, because removal keeps only ids found among the mapped
        // entries.
        List<CadastroMobiliarioProfissional> mapeados = mappingProfissionaisDtoToEntity(cadastroMobiliarioDTO, cadastroMobiliario);
        removeProfissionaisFromCadastroMobiliario(cadastroMobiliario.getId(), mapeados);
        // Clearing and refilling keeps the same collection instance on the cadastro. It may
        // include unsaved entries when the cadastro has no cadastroGeral.
        cadastroMobiliario.getCadastroMobiliarioProfissionais().clear();
        cadastroMobiliario.getCadastroMobiliarioProfissionais().addAll(mapeados);
    }
}
