/*
 * Manages the legal representatives attached to a cadastro mobiliário: listing, creating, updating
 * and deleting them. Lists are read from the cadastro mobiliário's own collection and converted to
 * DTOs. Writes convert the incoming DTO to an entity, run one shared validation and save through
 * the repository. The validation rejects a future date and a person already linked to the same
 * cadastro mobiliário, and an update is exempt from the second check when it keeps the same
 * person.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.RepresentanteLegal;
import br.com.ralronex.tributos.dto.RepresentanteLegalDTO;
import br.com.ralronex.tributos.repository.RepresentanteLegalRepository;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class RepresentanteLegalService {

  private final CadastroMobiliarioService cadastroMobiliarioService;
  private final RepresentanteLegalRepository representanteLegalRepository;

  public RepresentanteLegalService(
      CadastroMobiliarioService cadastroMobiliarioService,
      RepresentanteLegalRepository representanteLegalRepository) {
    this.cadastroMobiliarioService = cadastroMobiliarioService;
    this.representanteLegalRepository = representanteLegalRepository;
  }

  /**
   * An unknown cadastro mobiliário gives an empty list rather than an error; representatives are
   * sorted by id, highest first.
   */
  public List<RepresentanteLegalDTO> getByCadastroMobiliarioId(Long idCadastroMobiliario) {
    return cadastroMobiliarioService
        .findById(idCadastroMobiliario)
        .map(
            cadastroMobiliario ->
                cadastroMobiliario.getRepresentantesLegais().stream()
                    .map(RepresentanteLegalDTO::from)
                    .sorted(Comparator.comparing(RepresentanteLegalDTO::getId).reversed())
                    .collect(Collectors.toList()))
        .orElse(Collections.emptyList());
  }

  public RepresentanteLegalDTO save(RepresentanteLegalDTO representanteLegalDTO) {
    final RepresentanteLegal representanteLegal = RepresentanteLegal.from(representanteLegalDTO);
    // With no original, the duplicate check always runs, so a person already linked to the target
    // cadastro mobiliário cannot be added again.
    validate(representanteLegal, null);
    return RepresentanteLegalDTO.from(representanteLegalRepository.save(representanteLegal));
  }

  public RepresentanteLegalDTO update(
      Long idRepresentanteLegal, RepresentanteLegalDTO representanteLegalDTO) {
    final RepresentanteLegal representanteLegalToMerge =
        RepresentanteLegal.from(representanteLegalDTO);
    final RepresentanteLegal representanteLegalFound =
        representanteLegalRepository.findOne(idRepresentanteLegal);
    if (Objects.isNull(representanteLegalFound)) {
      throw new EloValidationException(
          String.format("Representante legal com id %d não encontrado", idRepresentanteLegal));
    }

    // Validation runs before the id comparison, so a request with mismatched ids may fail with a
    // validation message first.
    validate(representanteLegalToMerge, representanteLegalFound);

    // The id in the DTO must match the path id; this stops the body from redirecting the update to
    // another record.
    if (!representanteLegalToMerge.getId().equals(representanteLegalFound.getId())) {
      throw new EloValidationException("Para atualizar os dados, os cadastros devem ser os mesmos.");
    }

    // The stored entity absorbs the incoming values through merge and is what gets saved, not the
    // freshly built one.
    return RepresentanteLegalDTO.from(
            representanteLegalRepository.save(
                representanteLegalFound.merge(representanteLegalToMerge)));
  }

  /**
   * Expects date, person and cadastro mobiliário, each with an id, to be present. A date after
   * today fails, and today itself passes. The duplicate check is skipped only when an original
   * exists with the same person id. Otherwise it loads the entity's cadastro mobiliário and fails
   * if any linked representative has that person id, and an unknown cadastro passes. For example,
   * an update that keeps person 10 is skipped, while one that switches to person 12, already
   * linked, throws.
   */
  private void validate(
      RepresentanteLegal representanteLegal, RepresentanteLegal representanteLegalOriginal) {

    if (representanteLegal.getData().isAfter(LocalDate.now())) {
      throw new EloValidationException("A data informada deve ser menor ou igual a atual.");
    } else if (!(!Objects.isNull(representanteLegalOriginal)
            && representanteLegal.getPessoa().getId().equals(representanteLegalOriginal.getPessoa().getId()))
        && cadastroMobiliarioService
            .findById(representanteLegal.getCadastroMobiliario().getId())
            .map(
                cadastroMobiliario ->
                    cadastroMobiliario.getRepresentantesLegais().stream()
                        .anyMatch(
                            representanteLegalInner ->
                                representanteLegalInner
                                    .getPessoa()
                                    .getId()
                                    .equals(representanteLegal.getPessoa().getId())))
            .orElse(false)) {
      throw new EloValidationException("Representante já vinculado a este cadastro mobiliario.");
    }
  }

  public void delete(Long idRepresentanteLegal) {
    // A missing id raises a validation error instead of reaching the repository delete.
    RepresentanteLegal representanteLegal =
        representanteLegalRepository
            .findById(idRepresentanteLegal)
            .orElseThrow(
                () ->
                    new EloValidationException(
                        String.format("Representante legal com id %d não encontrado", idRepresentanteLegal)));

    representanteLegalRepository.delete(representanteLegal);
  }
}
