/*
 * Gathers every cadastro for which a CPF is responsible by running the same findResponsavel query
 * on four repositories (proprietário, contrato social, profissional, representante legal) and
 * merging the rows into one sorted set. The set both orders and de-duplicates: rows equal on the
 * four compared fields collapse to the first one added, so the order of the repository calls
 * decides which row survives. Callers get either a stream over that in-memory set or a list.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.repository.ProfissionalProfissaoRepository;
import br.com.ralronex.tributos.repository.ProprietarioRepository;
import br.com.ralronex.tributos.repository.RepresentanteLegalRepository;
import br.com.ralronex.tributos.repository.mobiliario.ContratoSocialPessoaRepository;
import br.com.ralronex.tributos.repository.projections.CadastroGeralResponsavelProjection;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResponsavelCadastroService {

    @Autowired
    private ProprietarioRepository proprietarioRepository;

    @Autowired
    private ContratoSocialPessoaRepository contratoSocialPessoaRepository;

    @Autowired
    private ProfissionalProfissaoRepository profissionalProfissaoRepository;

    @Autowired
    private RepresentanteLegalRepository representanteLegalRepository;

    public Stream<CadastroGeralResponsavelProjection> findResponsavel(String cpf) {

        // Sort order is tipo de cadastro, then cadastro geral, pessoa and the ISS cadastro id; the
        // TreeSet treats two rows as duplicates when all four compare equal, even if other fields
        // differ, so changing this chain changes which rows are kept.
        Comparator<CadastroGeralResponsavelProjection> comparator = Comparator.comparing(
                CadastroGeralResponsavelProjection::getTipoCadastro
        )
                .thenComparing(CadastroGeralResponsavelProjection::getCadastroGeral)
                .thenComparing(CadastroGeralResponsavelProjection::getPessoa)
                .thenComparing(CadastroGeralResponsavelProjection::getIdCadastroGeralIss);
        TreeSet<CadastroGeralResponsavelProjection> projectionSet = new TreeSet<>(comparator);

        // Each repository stream is opened and closed in its own try-with-resources, so its query
        // resources are released before the next query runs; the rows have already been copied
        // into the set.
        try (Stream<CadastroGeralResponsavelProjection> proprietarioStream = proprietarioRepository.findResponsavel(cpf)) {
            proprietarioStream.forEach(projectionSet::add);
        }

        try (Stream<CadastroGeralResponsavelProjection> contratoSocialStream = contratoSocialPessoaRepository.findResponsavel(cpf)) {
            contratoSocialStream.forEach(projectionSet::add);
        }

        try (Stream<CadastroGeralResponsavelProjection> profissionalProfissaoStream = profissionalProfissaoRepository.findResponsavel(cpf)) {
            profissionalProfissaoStream.forEach(projectionSet::add);
        }

        try (Stream<CadastroGeralResponsavelProjection> representanteLegalStream = representanteLegalRepository.findResponsavel(cpf)) {
            representanteLegalStream.forEach(projectionSet::add);
        }

        // The returned stream reads the in-memory set, so, unlike the repository streams, it holds
        // no query resources.
        return projectionSet.stream();
    }

    /**
     * Collects the merged, sorted result; the list is empty when no repository matches the CPF.
     */
    public List<CadastroGeralResponsavelProjection> findResponsavelList(String cpf) {
        return findResponsavel(cpf).collect(Collectors.toList());
    }

}
