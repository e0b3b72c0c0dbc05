/*
 * Creates, edits and deletes RegimeFiscal records from DTOs, alongside the inherited read-only
 * lookups. Create requires the id supplied by the caller to be unused, while edit and delete
 * require it to exist. Create and edit check that any referenced special-tributation XSD entry
 * exists before writing, and both return the saved entity converted back to a DTO.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.mobiliario.IssRegimeEspecialTributacaoXsd;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscal;
import br.com.ralronex.tributos.dto.IssRegimeEspecialTributacaoXsdDTO;
import br.com.ralronex.tributos.dto.RegimeFiscalDTO;
import br.com.ralronex.tributos.repository.IssRegimeEspecialTributacaoXsdRepository;
import br.com.ralronex.tributos.repository.RegimeFiscalRepository;

import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class RegimeFiscalService extends ReadOnlyService<RegimeFiscal, Long> {

    private final RegimeFiscalRepository regimeFiscalRepository;

    private final IssRegimeEspecialTributacaoXsdRepository issRegimeEspecialTributacaoXsdRepository;

    public RegimeFiscalDTO save(RegimeFiscalDTO regimeFiscalDTO) {

        Long idRegimeFiscal = regimeFiscalDTO.getId();

        // The key comes from the DTO rather than being generated, so an id already in use is
        // rejected, for example "Regime fiscal 5 já existe!".
        if (regimeFiscalRepository.findById(idRegimeFiscal).isPresent()) {
            throw new EloValidationException(String.format("Regime fiscal %d já existe!", idRegimeFiscal));
        }

        // The reference is checked before saving, so a bad XSD id never leaves a new record
        // behind.
        validateIssRegimeEspecialTributacaoXsd(regimeFiscalDTO.getIssRegimeEspecialTributacaoXsd());

        return RegimeFiscalDTO.of(regimeFiscalRepository.save(RegimeFiscal.from(regimeFiscalDTO)));
    }

    public RegimeFiscalDTO edit(Long idRegimeFiscal, RegimeFiscalDTO regimeFiscalDTO) {

        // The record is located by the path id; any id inside the DTO is not used and cannot
        // change the key.
        RegimeFiscal regimeFiscal = regimeFiscalRepository.findById(idRegimeFiscal)
                .orElseThrow(() -> new EloValidationException(String.format("Regime fiscal %d não encontrado!", idRegimeFiscal)));

        IssRegimeEspecialTributacaoXsdDTO issRegimeEspecialTributacaoXsd = regimeFiscalDTO.getIssRegimeEspecialTributacaoXsd();

        validateIssRegimeEspecialTributacaoXsd(issRegimeEspecialTributacaoXsd);

        // Every editable field is overwritten with the DTO's value, so a field the DTO leaves null
        // becomes null on the record.
        regimeFiscal.setDescricao(regimeFiscalDTO.getDescricao());
        regimeFiscal.setIssRegimeEspecialTributacaoXsd(IssRegimeEspecialTributacaoXsd.from(issRegimeEspecialTributacaoXsd));
        regimeFiscal.setIssGeraDebito(regimeFiscalDTO.getIssGeraDebito());
        regimeFiscal.setSimplesNacional(regimeFiscalDTO.getSimplesNacional());
        regimeFiscal.setMei(regimeFiscalDTO.getMei());
        regimeFiscal.setAliqZero(regimeFiscalDTO.getAliqZero());
        regimeFiscal.setAtivo(regimeFiscalDTO.getAtivo());

        return RegimeFiscalDTO.of(regimeFiscalRepository.save(regimeFiscal));
    }

    public void delete(Long idRegimeFiscal) {

        // Checking first makes a missing id fail with a validation message instead of reaching
        // deleteById.
        if (!regimeFiscalRepository.findById(idRegimeFiscal).isPresent()) {
            throw new EloValidationException(String.format("Regime fiscal %d não encontrado!", idRegimeFiscal));
        }

        regimeFiscalRepository.deleteById(idRegimeFiscal);
    }

    /**
     * A null DTO, or one with a null id, passes; only a non-null id the repository cannot find
     * throws. For example, an absent id 7 gives "Regime especial XSD 7 não existe!".
     */
    private void validateIssRegimeEspecialTributacaoXsd(IssRegimeEspecialTributacaoXsdDTO issRegimeEspecialTributacaoXsdDTO) {

        Long idIssRegimeEspecialTributacaoXsd = Optional.ofNullable(issRegimeEspecialTributacaoXsdDTO)
                .map(IssRegimeEspecialTributacaoXsdDTO::getId)
                .orElse(null);

        if (Objects.nonNull(idIssRegimeEspecialTributacaoXsd)
                && !issRegimeEspecialTributacaoXsdRepository.findById(idIssRegimeEspecialTributacaoXsd).isPresent()) {

            throw new EloValidationException(String.format("Regime especial XSD %d não existe!",
                    idIssRegimeEspecialTributacaoXsd));
        }

    }

}
