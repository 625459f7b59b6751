-- Seed of the accounts side, run on every start after the schema is made (see SeedLoader).
-- Each statement adds its row only when no row has that key, so running it again changes
-- nothing and what users changed since (a password, a status) stays as it is.
-- Tables and columns are those of the entity mappings (com.taldetec.ngs.mgc.entities).

-- Roles, by the names the code looks up (Constants.User_Roles).
INSERT INTO IR_ROLE (ID, ROLE_NAME) SELECT 'role-lt-admin', 'LT ADMIN' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_ROLE WHERE ID = 'role-lt-admin');
INSERT INTO IR_ROLE (ID, ROLE_NAME) SELECT 'role-administrator', 'ADMINISTRATOR' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_ROLE WHERE ID = 'role-administrator');
INSERT INTO IR_ROLE (ID, ROLE_NAME) SELECT 'role-lab-director', 'LAB DIRECTOR' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_ROLE WHERE ID = 'role-lab-director');
INSERT INTO IR_ROLE (ID, ROLE_NAME) SELECT 'role-lab-technician', 'LAB TECHNICIAN' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_ROLE WHERE ID = 'role-lab-technician');
INSERT INTO IR_ROLE (ID, ROLE_NAME) SELECT 'role-medical-geneticist', 'MEDICAL GENETICIST' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_ROLE WHERE ID = 'role-medical-geneticist');

-- Application versions (Constants.VersionNumber); the latest active one is the one new work is
-- made for (LatestVersionProvider).
INSERT INTO IR_APP_VERSION (ID, VERSION_NAME, ACTIVE) SELECT 'version-ir40', 'IR40', FALSE FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_APP_VERSION WHERE ID = 'version-ir40');
INSERT INTO IR_APP_VERSION (ID, VERSION_NAME, ACTIVE) SELECT 'version-ir42', 'IR42', FALSE FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_APP_VERSION WHERE ID = 'version-ir42');
INSERT INTO IR_APP_VERSION (ID, VERSION_NAME, ACTIVE) SELECT 'version-ir44', 'IR44', TRUE FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_APP_VERSION WHERE ID = 'version-ir44');

-- The territory that new organizations are put under (NewAccountServiceHelper looks it up by
-- name).
INSERT INTO IR_USER_GROUP (ID, GROUP_NAME, STATUS, IS_ORGANIZATION, CREATED_ON)
  SELECT 'group-unassigned', 'Unassigned', 'ENABLED', FALSE, TIMESTAMP '2024-01-01 00:00:00' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_USER_GROUP WHERE ID = 'group-unassigned');

-- The business organization that owns the factory provided rows and the demo data (looked up by
-- name in Util.getCurrentUserOrgId and SpecimenFileServiceImpl).
INSERT INTO IR_FOLDER (ID, FOLDER_NAME, ORGANIZATION_ID)
  SELECT 'folder-business', 'business', 'group-business' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_FOLDER WHERE ID = 'folder-business');
INSERT INTO IR_USER_GROUP (ID, GROUP_NAME, TYPE, STATUS, COUNTRY, PARENT_ID, IS_ORGANIZATION, CREATED_ON, DEFAULT_FOLDER_ID)
  SELECT 'group-business', 'TaldeTec Ion Torrent Business', 'ORGANIZATION', 'ENABLED', 'United States',
    'group-unassigned', TRUE, TIMESTAMP '2024-01-01 00:00:00', 'folder-business' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_USER_GROUP WHERE ID = 'group-business');

-- The organization of this installation and its default folder.
INSERT INTO IR_FOLDER (ID, FOLDER_NAME, ORGANIZATION_ID)
  SELECT 'folder-main-lab', 'main-lab', 'group-main-lab' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_FOLDER WHERE ID = 'folder-main-lab');
INSERT INTO IR_USER_GROUP (ID, GROUP_NAME, TYPE, STATUS, ADDRESS, COUNTRY, PARENT_ID, IS_ORGANIZATION, CREATED_ON, DEFAULT_FOLDER_ID)
  SELECT 'group-main-lab', 'Main Laboratory', 'ORGANIZATION', 'ENABLED', 'localhost', 'United States',
    'group-unassigned', TRUE, TIMESTAMP '2024-01-01 00:00:00', 'folder-main-lab' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_USER_GROUP WHERE ID = 'group-main-lab');

-- Its administrator, made as NewAccountServiceHelper.createAdmin makes one: user name
-- admin@example.com, password ChangeMe-2024, stored as PasswordUtils.encrypt gives it with the
-- shipped secret (encryption.key of the manager server properties), with the web service token
-- that createAdmin gives every new administrator (admin-token-ChangeMe-2024; setting a password
-- replaces it). The licence agreement is accepted at the first sign-in.
INSERT INTO IR_USER (ID, USER_NAME, PASSWORD, FIRST_NAME, LAST_NAME, FULL_NAME, EMAIL_ID, STATUS, ORGANIZATION_ID,
    LANGUAGE, SSO_USER, ACCEPTED, PASSWORD_EXPIRED, FAILED_ATTEMPTS, CREATED_ON, USER_GROUP_ID, DEFAULT_FOLDER_ID,
    AUTHENTICATION_TOKEN)
  SELECT 'user-admin', 'admin@example.com', 'c3980eec93b34482ba4e141415b949c9a01d531b55c7e3c31af960501c6f18c0',
    'Lab', 'Administrator', 'Lab Administrator', 'admin@example.com', 'ENABLED', 'group-main-lab',
    'en', FALSE, TRUE, FALSE, 0, TIMESTAMP '2024-01-01 00:00:00', 'group-main-lab', 'folder-main-lab',
    'admin-token-ChangeMe-2024' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_USER WHERE ID = 'user-admin');
INSERT INTO IR_USER_ROLE (USER_ID, ROLE_ID) SELECT 'user-admin', 'role-administrator' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_USER_ROLE WHERE USER_ID = 'user-admin' AND ROLE_ID = 'role-administrator');
INSERT INTO IR_USER_ROLE (USER_ID, ROLE_ID) SELECT 'user-admin', 'role-lab-director' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_USER_ROLE WHERE USER_ID = 'user-admin' AND ROLE_ID = 'role-lab-director');
INSERT INTO IR_USER_ROLE (USER_ID, ROLE_ID) SELECT 'user-admin', 'role-medical-geneticist' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_USER_ROLE WHERE USER_ID = 'user-admin' AND ROLE_ID = 'role-medical-geneticist');
INSERT INTO IR_USER_ROLE (USER_ID, ROLE_ID) SELECT 'user-admin', 'role-lab-technician' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_USER_ROLE WHERE USER_ID = 'user-admin' AND ROLE_ID = 'role-lab-technician');
INSERT INTO IR_USER_GROUP_OWNER (USER_GROUP_ID, USER_ID) SELECT 'group-main-lab', 'user-admin' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_USER_GROUP_OWNER WHERE USER_GROUP_ID = 'group-main-lab' AND USER_ID = 'user-admin');
INSERT INTO IR_USER_GROUP_MEMBER (USER_GROUP_ID, USER_ID) SELECT 'group-main-lab', 'user-admin' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_USER_GROUP_MEMBER WHERE USER_GROUP_ID = 'group-main-lab' AND USER_ID = 'user-admin');

-- System preferences of the organizations (NewAccountServiceHelper.createSystemPreference).
INSERT INTO IR_SYSTEM_PREFERENCE (ID, ORGANIZATION_ID, DEFAULT_VERSION_ID)
  SELECT 'preference-business', 'group-business', 'version-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_SYSTEM_PREFERENCE WHERE ORGANIZATION_ID = 'group-business');
INSERT INTO IR_SYSTEM_PREFERENCE (ID, ORGANIZATION_ID, DEFAULT_VERSION_ID)
  SELECT 'preference-main-lab', 'group-main-lab', 'version-ir44' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_SYSTEM_PREFERENCE WHERE ORGANIZATION_ID = 'group-main-lab');

-- Controlled vocabularies of the factory provided sample attributes.
INSERT INTO IR_CONTROLLED_VOCABULARY (ID, NAME, DESCRIPTION, STATUS, FACTORY_PROVIDED)
  SELECT 'vocabulary-gender', 'Gender', 'Gender of the sample', 'PUBLISHED', TRUE FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_CONTROLLED_VOCABULARY WHERE ID = 'vocabulary-gender');
INSERT INTO IR_VOCABULARY_DETAILS (ID, FIELD_VALUE, FIELD_TYPE, FIELD_ORDER, CONTROLLED_VOCABULARY_ID)
  SELECT 'vocabulary-gender-male', 'Male', 'STRING', 1, 'vocabulary-gender' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_VOCABULARY_DETAILS WHERE ID = 'vocabulary-gender-male');
INSERT INTO IR_VOCABULARY_DETAILS (ID, FIELD_VALUE, FIELD_TYPE, FIELD_ORDER, CONTROLLED_VOCABULARY_ID)
  SELECT 'vocabulary-gender-female', 'Female', 'STRING', 2, 'vocabulary-gender' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_VOCABULARY_DETAILS WHERE ID = 'vocabulary-gender-female');
INSERT INTO IR_VOCABULARY_DETAILS (ID, FIELD_VALUE, FIELD_TYPE, FIELD_ORDER, CONTROLLED_VOCABULARY_ID)
  SELECT 'vocabulary-gender-unknown', 'Unknown', 'STRING', 3, 'vocabulary-gender' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_VOCABULARY_DETAILS WHERE ID = 'vocabulary-gender-unknown');
INSERT INTO IR_CONTROLLED_VOCABULARY (ID, NAME, DESCRIPTION, STATUS, FACTORY_PROVIDED)
  SELECT 'vocabulary-sample-type', 'Sample Type', 'Nucleic acid of the sample', 'PUBLISHED', TRUE FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_CONTROLLED_VOCABULARY WHERE ID = 'vocabulary-sample-type');
INSERT INTO IR_VOCABULARY_DETAILS (ID, FIELD_VALUE, FIELD_TYPE, FIELD_ORDER, CONTROLLED_VOCABULARY_ID)
  SELECT 'vocabulary-sample-type-dna', 'DNA', 'STRING', 1, 'vocabulary-sample-type' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_VOCABULARY_DETAILS WHERE ID = 'vocabulary-sample-type-dna');
INSERT INTO IR_VOCABULARY_DETAILS (ID, FIELD_VALUE, FIELD_TYPE, FIELD_ORDER, CONTROLLED_VOCABULARY_ID)
  SELECT 'vocabulary-sample-type-rna', 'RNA', 'STRING', 2, 'vocabulary-sample-type' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_VOCABULARY_DETAILS WHERE ID = 'vocabulary-sample-type-rna');

-- Factory provided sample attributes, by the names the code looks up (Constants.AttributeKeyType).
INSERT INTO IR_ATTRIBUTE_MASTER (ID, NAME, DESCRIPTION, TYPE, STATUS, DISPLAY_ORDER, FACTORY_PROVIDED, VALUE_GARBLED,
    ORGANIZATION_ID, OWNED_ORGANIZATION_ID, CREATED_ON, CONTROLLED_VOCAB_ID)
  SELECT 'attribute-gender', 'Gender', 'Gender of the sample', 'LOV', 'PUBLISHED', 1, TRUE, FALSE,
    'group-business', 'group-business', TIMESTAMP '2024-01-01 00:00:00', 'vocabulary-gender' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_ATTRIBUTE_MASTER WHERE ID = 'attribute-gender');
INSERT INTO IR_ATTRIBUTE_MASTER (ID, NAME, DESCRIPTION, TYPE, STATUS, DISPLAY_ORDER, FACTORY_PROVIDED, VALUE_GARBLED,
    ORGANIZATION_ID, OWNED_ORGANIZATION_ID, CREATED_ON)
  SELECT 'attribute-cancer-type', 'Cancer Type', 'Cancer type of the sample', 'STRING', 'PUBLISHED', 2, TRUE, FALSE,
    'group-business', 'group-business', TIMESTAMP '2024-01-01 00:00:00' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_ATTRIBUTE_MASTER WHERE ID = 'attribute-cancer-type');
INSERT INTO IR_ATTRIBUTE_MASTER (ID, NAME, DESCRIPTION, TYPE, STATUS, DISPLAY_ORDER, FACTORY_PROVIDED, VALUE_GARBLED,
    ORGANIZATION_ID, OWNED_ORGANIZATION_ID, CREATED_ON)
  SELECT 'attribute-cellularity', 'Percentage Cellularity', 'Percentage of tumor cells in the sample', 'FLOAT',
    'PUBLISHED', 3, TRUE, FALSE, 'group-business', 'group-business', TIMESTAMP '2024-01-01 00:00:00' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_ATTRIBUTE_MASTER WHERE ID = 'attribute-cellularity');
-- A percentage is a FLOAT, which the sample validation checks for the range 0-100; a database
-- seeded when the attribute was an INTEGER gets the type once.
UPDATE IR_ATTRIBUTE_MASTER SET TYPE = 'FLOAT' WHERE ID = 'attribute-cellularity' AND TYPE = 'INTEGER';
INSERT INTO IR_ATTRIBUTE_MASTER (ID, NAME, DESCRIPTION, TYPE, STATUS, DISPLAY_ORDER, FACTORY_PROVIDED, VALUE_GARBLED,
    ORGANIZATION_ID, OWNED_ORGANIZATION_ID, CREATED_ON, CONTROLLED_VOCAB_ID)
  SELECT 'attribute-sample-type', 'Sample Type', 'Nucleic acid of the sample', 'LOV', 'PUBLISHED', 4, TRUE, FALSE,
    'group-business', 'group-business', TIMESTAMP '2024-01-01 00:00:00', 'vocabulary-sample-type' FROM DUAL
  WHERE NOT EXISTS (SELECT 1 FROM IR_ATTRIBUTE_MASTER WHERE ID = 'attribute-sample-type');
