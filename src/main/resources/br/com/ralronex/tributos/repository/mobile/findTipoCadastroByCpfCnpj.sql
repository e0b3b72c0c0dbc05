-- Distinct tipos de cadastro of the cadastros (not logically excluded) linked to the CPF/CNPJ (param) as the
-- cadastro's pessoa, an owner (tribproprietario) or a legal representative (tribrepresentantelegal).
SELECT DISTINCT ger.tipocadastro AS tipocadastro
  FROM pessoa pes
  JOIN tribcadastrogeral ger
    ON ger.pessoa = pes.pessoa
    OR EXISTS (SELECT 1
                 FROM tribproprietario prop
                WHERE prop.tribcadastrogeral_idkey = ger.idkey
                  AND prop.pessoa = pes.pessoa)
    OR EXISTS (SELECT 1
                 FROM tribrepresentantelegal rl
                WHERE rl.tipocadastro = ger.tipocadastro
                  AND rl.cadastrogeral = ger.cadastrogeral
                  AND rl.pessoa = pes.pessoa)
 WHERE pes.cnpj_cpf = ?
   AND COALESCE(ger.exclusaologica, 'N') = 'N'
 ORDER BY ger.tipocadastro
