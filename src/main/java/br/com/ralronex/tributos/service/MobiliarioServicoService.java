/*
 * Manages the services linked to a mobiliário registration, grouped by the fiscal year (exercício)
 * of each service, and keeps exactly one of them marked as principal per year through save, delete
 * and tornarPrincipal. Both save and update go through dtoToEntity, which loads the owning
 * registration and rejects a service already linked to it. save picks the principal flag from what
 * the registration already holds. delete and tornarPrincipal work on the whole same-registration,
 * same-year group that the repository returns.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioServico;
import br.com.ralronex.tributos.dto.CadastroMobiliarioServicoDTO;
import br.com.ralronex.tributos.repository.mobiliario.MobiliarioServicoRepository;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class MobiliarioServicoService {

    private final MobiliarioServicoRepository mobiliarioServicoRepository;
    private final CadastroMobiliarioService cadastroMobiliarioService;

    public MobiliarioServicoService(final MobiliarioServicoRepository mobiliarioServicoRepository,
                                    final CadastroMobiliarioService cadastroMobiliarioService) {
        this.mobiliarioServicoRepository = mobiliarioServicoRepository;
        this.cadastroMobiliarioService = cadastroMobiliarioService;
    }
    
    /**
     * Returns the services of one registration for one exercício as DTOs, sorted by the servico
     * value of each DTO's nested servico; an empty repository result gives an empty list.
     */
    public List<CadastroMobiliarioServicoDTO> getByCadastroMobiliarioIdAndExercicio(final Long idCadastroMobiliario, final Long exercicio) {
        return mobiliarioServicoRepository.findByCadastroMobiliarioIdAndServicoExercicio(idCadastroMobiliario, exercicio)
        												.stream()
                                                        .map(CadastroMobiliarioServicoDTO::from)
                                                        .sorted(Comparator.comparing(servico -> servico.getServico().getServico()))
                                                        .collect(Collectors.toList());
    }

    public CadastroMobiliarioServicoDTO save(final Long idCadastro, final CadastroMobiliarioServicoDTO dto) {
        final var cadastroMobiliarioServico = dtoToEntity(idCadastro, dto);
        // The principal flag is true only when possuiServicoNoExercicio on the loaded registration
        // returns false for this service's exercício, so the first service saved for a year
        // becomes principal and later ones do not. The check runs before the new row is saved.
        cadastroMobiliarioServico.setPrincipal(!cadastroMobiliarioServico.getCadastroMobiliario().possuiServicoNoExercicio(dto.getServico().getExercicio()));
        return CadastroMobiliarioServicoDTO.from(mobiliarioServicoRepository.save(cadastroMobiliarioServico));
    }

    public CadastroMobiliarioServicoDTO update(final Long idCadastro, final CadastroMobiliarioServicoDTO dto) {
        final var cadastroMobiliarioServicoToMerge = dtoToEntity(idCadastro, dto);
        // Fails with a validation exception when dto.getId() has no stored row; the entity built
        // from the DTO is then merged into the stored one before saving.
        final var cadastroMobiliarioServicoFound = getCadastroMobiliarioServicoById(dto.getId());
        return CadastroMobiliarioServicoDTO.from(mobiliarioServicoRepository.save(cadastroMobiliarioServicoFound.merge(cadastroMobiliarioServicoToMerge)));
    }

    /**
     * Used by both save and update; it fails when the registration id is unknown and when the
     * registration already links the same service under a different record id.
     */
    private CadastroMobiliarioServico dtoToEntity(final Long idCadastro, final CadastroMobiliarioServicoDTO dto) {
        final CadastroMobiliario cadastroMobiliario = cadastroMobiliarioService.findById(idCadastro)
                .orElseThrow(() -> new EloValidationException(String.format("Cadastro mobiliário com id %d não encontrado.", idCadastro)));

        // A record with the same id as the DTO is allowed, so an update may keep its own service.
        // On save the DTO id is normally null, and equals(null) is false, so any existing link to
        // that service id is rejected.
        if (cadastroMobiliario.getCadastroMobiliarioServicos()
                .stream()
                .anyMatch(mobiliarioServico -> mobiliarioServico.getServico().getId().equals(dto.getServico().getId())
                        && !mobiliarioServico.getId().equals(dto.getId()))) {
            throw new EloValidationException("Serviço já cadastrado para esse cadastro mobiliário.");
        }

        return CadastroMobiliarioServico.from(dto, cadastroMobiliario);
    }

    public void delete(final Long idCadastroMobiliarioServico) {
        final var cadastroMobiliarioServico = getCadastroMobiliarioServicoById(idCadastroMobiliarioServico);
        // A principal service may be removed only when it is the last one of its year. For
        // example, with principal A and B in the same year the group size is 2, so deletion is
        // refused; with A alone the size is 1 and A is deleted.
        if (cadastroMobiliarioServico.getPrincipal() && mobiliarioServicoRepository.findByCadastroMobiliarioIdAndServicoExercicio(cadastroMobiliarioServico.getCadastroMobiliario().getId(), cadastroMobiliarioServico.getServico().getExercicio()).size() > 1) {
            throw new EloValidationException("Necessário informar outro serviço como principal antes de remover este.");
        }
        mobiliarioServicoRepository.delete(cadastroMobiliarioServico);
    }

    public void tornarPrincipal(final Long idCadastroMobiliarioServico) {
        final var cadastroMobiliarioServico = getCadastroMobiliarioServicoById(idCadastroMobiliarioServico);
        final var servicosByExercicio = mobiliarioServicoRepository.findByCadastroMobiliarioIdAndServicoExercicio(cadastroMobiliarioServico.getCadastroMobiliario().getId(), cadastroMobiliarioServico.getServico().getExercicio());
        // Sets principal to true on the record with the given id and false on every other record
        // in the same registration and year, so the group ends with one principal.
        servicosByExercicio.forEach(servico -> servico.setPrincipal(servico.getId().equals(idCadastroMobiliarioServico)));
        mobiliarioServicoRepository.saveAll(servicosByExercicio);
    }
    
    private CadastroMobiliarioServico getCadastroMobiliarioServicoById(final Long idCadastroMobiliarioServico) {
        return mobiliarioServicoRepository.findById(idCadastroMobiliarioServico)
                .orElseThrow(() -> new EloValidationException(String.format("Cadastro Mobiliário Serviço com id %d não encontrado", idCadastroMobiliarioServico)));
    }
}
